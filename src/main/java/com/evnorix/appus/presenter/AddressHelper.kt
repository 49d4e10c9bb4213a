/*
 * Presenter that feeds area data to an AddressView from two sources. initRxBus subscribes to
 * MessageEvent on the shared RxBus, delivers events on the main thread and forwards area-selection
 * events to the view. getArea sends an AreaRequest with a header built from that request and hands
 * the resulting list, or the error message, to the view. onDestory cancels the bus subscription
 * and clears the context reference.
 */
package com.evnorix.appus.presenter

import android.content.Context
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.AreaSelectBean
import com.evnorix.appus.common.network.request.AreaRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.AddressView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

class AddressHelper(context: Context, val mView: AddressView) : Presenter() {

    /**
     * The context is held weakly so this presenter does not keep it alive; it is cleared in
     * onDestory.
     */
    private val mContext = WeakReference<Context>(context)
    private var mSub: Subscription? = null

    override fun onCreate() {

    }


    fun initRxBus() {
        mSub = RxBus.getInstance()
                .toObservable(MessageEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSubscriber<MessageEvent>() {
                    override fun onNext(messageEvent: MessageEvent) {
                        // Events with any tag other than 203 are ignored.
                        when (messageEvent.tag) {
                            // area selected
                            203 -> {
                                // The payload cast is unchecked, so a tag-203 event carrying
                                // anything other than an AreaSelectBean throws ClassCastException
                                // here.
                                mView.selectAreaSuccess(messageEvent.t as AreaSelectBean)
                            }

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

    override fun onDestory() {
        mSub?.unsubscribe()
        mContext.clear()
    }

    fun getArea(request: AreaRequest) {
        val head = HttpUtils.getHead(request, true)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).getArea(head, request), object : HttpUtils.OnResultListener<ArrayList<AreaBean>> {
            // results may be null, and it is passed to the view unchanged.
            override fun onSuccess(results: ArrayList<AreaBean>?, msg: String) {
                mView.getAreaSuccess(results, msg)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.getAreaError(msg)
            }

            override fun onMessage(errorCode: Int, msg: String) {

            }
        })

    }
}
