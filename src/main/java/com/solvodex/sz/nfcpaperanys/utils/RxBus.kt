/*
 * Posting with no subscribers does nothing, and later subscribers get no earlier events.
 */
package com.solvodex.sz.nfcpaperanys.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Events posted here reach every current subscriber of their class.
 */
class RxBus {
    companion object {
        /**
         * Serialized so that posts from several threads reach subscribers one at a time.
         */
        private val bus = PublishSubject.create<Any>().toSerialized()

        fun post(event: Any) = bus.onNext(event)

        /**
         * Filtering is by instance check, so subclasses of eventType are delivered as well.
         */
        fun <T> register(eventType: Class<T>): Observable<T> = bus.ofType(eventType)
    }
}
