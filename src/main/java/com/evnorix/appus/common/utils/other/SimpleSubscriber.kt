/*
 * RxJava Subscriber base that ignores completion and logs errors, leaving subclasses to implement
 * onNext.
 */
package com.evnorix.appus.common.utils.other

import com.dashen.utils.LogUtils
import rx.Subscriber

abstract class SimpleSubscriber<T> : Subscriber<T>() {

    override fun onCompleted() {

    }

    override fun onError(e: Throwable) {
        LogUtils.e(e.toString())
    }
}
