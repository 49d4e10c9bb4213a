package com.evnorix.appus.common.utils.rxbus

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * App-wide event bus: every event posted reaches the current subscribers of its type.
 */
class RxBus private constructor() {

    private val bus = SerializedSubject<Any, Any>(PublishSubject.create())

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> {
        return bus.ofType(eventType)
    }

    companion object {
        @JvmField
        val instance = RxBus()

        fun getInstance() = instance
    }
}
