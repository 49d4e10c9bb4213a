/*
 * Subscribes an RxJava Observable on a new background thread and passes each raw item and any
 * error to a caller-supplied listener on the Android main thread, without unwrapping a ResultBean.
 * It sets the shared Constants.IS_UNIFORM flag to false, and HttpUtils.request sets it to true, so
 * the flag reflects whichever kind of request was issued last.
 */
package com.evnorix.appus.common.network.http

import com.dashen.utils.LogUtils
import com.evnorix.appus.common.network.http.constant.Constants
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object HttpCommonUtils {
    /**
     * 非统一数据接口
     * @param observable
     * @param resultListener  观察者
     */
    fun <T> request(observable: Observable<T>, resultListener: OnResultListener<T>) {
        Constants.IS_UNIFORM = false
        setSubscriber(observable, object : Subscriber<T>() {
            override fun onNext(bean: T) {
                resultListener.onNext(bean)
            }
            override fun onError(error: Throwable) {
                resultListener.onError(error)
            }
            // Completion is only logged, because the listener has no completion callback.
            override fun onCompleted() {
                LogUtils.e("-----onCompleted-----读取完成")
            }
        })
    }

    /**
     * 1.不需要统一数据接口
     * 2.可能只需要某一阶段的值,例如只需要登录令牌,可记录最终值或者中间阶段的值
     */
    interface OnResultListener<T> {
        fun onError(error: Throwable)
        fun onNext(t: T)
    }

    //设置观察者数据
    private fun <T> setSubscriber(observable: Observable<T>, subscriber: Subscriber<T>) {
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }
}
