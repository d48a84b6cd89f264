/*
 * The single instance delivers each post synchronously on the posting thread, until an observeOn
 * moves it elsewhere.
 */
package com.zalrorel.winkchat.bus

import com.zalrorel.winkchat.model.http.INetObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * App-wide event bus: every posted object reaches the current subscribers of its class.
 */
class RxBus2 private constructor() {
    /**
     * toSerialized lets post be called from several threads. A PublishSubject replays nothing, so
     * an event posted before a subscription never reaches that subscriber.
     */
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    /**
     * ofType also passes subclasses, so a subscriber to MainHomeTabChangedEvent receives each of
     * its subtypes.
     */
    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    companion object {
        private val instance = RxBus2()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Receives events of class T on the main thread for as long as this owner keeps its requests.
 */
inline fun <reified T> INetObserver.rxBus(crossinline onEvent: (T) -> Unit) {
    // The Disposable goes to the owner's add, so ending the owner's requests ends this
    // subscription. No error handler is given, so a throw from onEvent ends the subscription and
    // is passed to RxJavaPlugins' error handler.
    add(RxBus2.getInstance().toObservable(T::class.java)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { onEvent(it) })
}
