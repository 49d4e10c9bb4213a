/*
 * Presenter that links the call screen to number lookups on the server and to the app-wide event
 * bus. initRxBus subscribes to MessageEvent and delivers events on the main thread, passing tag
 * 254 on to the view. searchByFreeflyNo returns the lookup result to the view, together with an
 * optional Call. checkByFreeflyNo checks a number and then opens the call screen, opens a web page
 * or shows a toast. onDestory releases the subscription and clears the weak context, so any
 * startActivity after it does nothing.
 */
package com.evnorix.appus.presenter

import android.content.Context
import android.os.Bundle
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.FreeFlyBean
import com.evnorix.appus.common.network.model.checkFreeFlyBean
import com.evnorix.appus.common.network.request.CheckByFreeflyNoRequest
import com.evnorix.appus.common.network.request.SearchByFreeflyNoRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.other.StringUtils
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.CallView
import com.evnorix.appus.view.activity.call.CallActivity
import com.evnorix.appus.view.activity.common.WebViewActivity
import org.linphone.core.Call
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * 通话相关交互
 */
class CallHelper(context: Context, val mView: CallView):Presenter() {

    /**
     * Set by initRxBus and released in onDestory; it stays null if initRxBus never ran, and the ?.
     * call then skips it.
     */
    private var mSub : Subscription?=null

    /**
     * Held weakly so the helper does not keep the activity alive; each get() may return null once
     * the activity is collected or onDestory has cleared it.
     */
    private val mContext : WeakReference<Context> = WeakReference(context)

    fun initRxBus(){
        // The subscription is made on the io scheduler, but onNext runs on the main thread, so it
        // may touch the view.
        mSub = RxBus.getInstance().toObservable(MessageEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleSubscriber<MessageEvent>() {
                override fun onNext(messageEvent: MessageEvent) {
                    // Only tag 254 is handled; every other tag is ignored.
                    when (messageEvent.tag) {
                        254 ->{
                            //已建立通话
                            mView.callStateStreamsRunning()
                        }
                    }
                }
                // After onError, RxJava ends the subscription, so no further bus events reach this
                // helper.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    e.printStackTrace()
                }
                override fun onCompleted() {
                    super.onCompleted()
                }
            })
    }

    /**
     * call is not used here; it goes unchanged to the view's success callback so the caller can
     * match the result to its call. It defaults to null.
     */
    fun searchByFreeflyNo(request: SearchByFreeflyNoRequest, call: Call?=null){
        val head = HttpUtils.getHead(request, true)
        HttpUtils.request(
            RetrofitHelper.getRequest(RequestService::class.java)
                .searchByFreeflyNo(head, request),
            object : HttpUtils.OnResultListener<FreeFlyBean> {

                override fun onSuccess(bean: FreeFlyBean?, msg: String) {
                    mView.searchByFreeflyNoSuccess(bean, msg, call)
                }

                // Server replies that carry an error code are ignored, so the view gets neither
                // callback for them.
                override fun onMessage(errorCode: Int, msg: String) {

                }

                // On a transport or parsing failure, only the message string reaches the view.
                override fun onError(error: Throwable, msg: String) {
                    mView.searchByFreeflyNoError(msg)
                }
            })
    }

    /**
     * scanResult defaults to empty, which turns off the web-page fallback when the check fails.
     */
    fun checkByFreeflyNo(request: CheckByFreeflyNoRequest, scanResult:String = ""){
        val head = HttpUtils.getHead(request, true)
        HttpUtils.request(
            RetrofitHelper.getRequest(RequestService::class.java)
                .checkByFreeflyNo(head, request),
            object : HttpUtils.OnResultListener<checkFreeFlyBean> {

                // A null bean does nothing at all: no toast and no navigation.
                override fun onSuccess(bean: checkFreeFlyBean?, msg: String) {
                    bean?.let {
                        // This check on the user's own number runs before checkCode, so calling
                        // yourself shows this toast even when the server accepted the number.
                        if(UserConstant.SIP_FLY == request.freeflyNo){
                            ToastUtils.showToast(App.context,mContext.get()?.getString(R.string.user_call_my))
                            return
                        }
                        // Only checkCode 0 passes; any other value goes to the fallback branch.
                        if (it.checkCode == 0) {
                            //校验通过
                            val bundle = Bundle()
                            bundle.putString("flyNo", request.freeflyNo)
                            // The call screen receives the number under "flyNo" and showType 251.
                            bundle.putInt("showType", 251)
                            (mContext.get() as BaseActivity?)?.startActivity(CallActivity::class.java, bundle)
                        } else {
                            // If the check fails and scanResult is non-empty and accepted by
                            // StringUtils.isHtml, that string opens in the web view with an empty
                            // title. Otherwise the server's checkMsg is shown as a toast.
                            if (scanResult.isNotEmpty() && StringUtils.isHtml(scanResult)) {
                                val bundle = Bundle()
                                bundle.putString("url",scanResult)
                                bundle.putString("title", "")
                                (mContext.get() as BaseActivity?)?.startActivity(WebViewActivity::class.java, bundle)
                            }else
                                ToastUtils.showToast(App.context, it.checkMsg)
                        }
                    }

                }

                override fun onMessage(errorCode: Int, msg: String) {

                }
            })
    }

    override fun onCreate() {

    }

    /**
     * Run this when the screen is torn down; it releases the bus subscription and drops the
     * context reference.
     */
    override fun onDestory() {
        mSub?.unsubscribe()
        mContext.clear()
    }
}
