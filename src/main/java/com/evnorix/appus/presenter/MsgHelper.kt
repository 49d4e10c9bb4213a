/*
 * Presenter for the message screen. getMsgList builds a header from the request, sends it through
 * the Retrofit service and passes either the list or the error text to MsgView. initRxBus
 * subscribes to MessageEvents and logs each tag. onDestory unsubscribes and clears the weakly held
 * context.
 */
package com.evnorix.appus.presenter

import android.content.Context
import com.dashen.utils.LogUtils
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.MsgBean
import com.evnorix.appus.common.network.request.MsgListRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.MsgView
import java.lang.ref.WeakReference
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MsgHelper(context: Context, private val mView: MsgView) : Presenter() {
    /**
     * Weak so the helper does not keep the Context alive; it is cleared in onDestory.
     */
    private val mContext: WeakReference<Context> = WeakReference(context)

    override fun onCreate() {
    }

    fun getMView(): MsgView {
        return mView
    }

    override fun onDestory() {
        // Unsubscribing stops event delivery; the safe call covers the case where initRxBus was
        // never called.
        mSub?.unsubscribe()
        mContext.clear()
    }

    private var mSub: Subscription? = null
    fun initRxBus() {
        // Events are subscribed on io and delivered on the main thread.
        mSub = RxBus.getInstance().toObservable(MessageEvent::class.java).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSubscriber<MessageEvent>() {

                    override fun onNext(messageEvent: MessageEvent) {
                        LogUtils.d("-----------java---------刷新消息Main：" + messageEvent.tag)
                        // There are no branches here, so each event is only logged.
                        when (messageEvent.tag) {
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        e.printStackTrace()
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
    }


    fun getMsgList(request:MsgListRequest){
        // The header is derived from the request object itself before the call is made.
        var head = HttpUtils.getHead(request)
       HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).getMsgList(head,request),object : HttpUtils.OnResultListener<ArrayList<MsgBean>>{
           // Left empty, so a server message with an error code never reaches the view.
           override fun onMessage(errorCode: Int, msg: String) {

            }
           override fun onSuccess(bean: ArrayList<MsgBean>?, msg: String) {
               // The list may be null and is passed on unchanged with the server message.
               getMView().getMsgListSuccess(bean,msg)
            }
           override fun onError(error: Throwable, msg: String) {
               // Only the message text reaches the view; the Throwable is not passed on.
               getMView().getMsgListError(msg)
            }
        })
    }


}
