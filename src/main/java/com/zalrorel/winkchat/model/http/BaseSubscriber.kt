/*
 * onNext and onComplete do nothing here, so a subclass overrides onNext to use each item.
 * onSubscribe hands the Disposable to the owner, so the owner can stop the request.
 */
package com.zalrorel.winkchat.model.http

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer of a request owned by observer; a failed request goes to the app's common handling.
 */
open class BaseSubscriber<T>(private val observer: INetObserver) : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        observer.add(d)
    }

    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
        // Every error is reported under NetResult.ERROR, carrying the text that castErrorMsg makes
        // from e.
        NetResult.globalHandlerError(NetResult.ERROR, Throwable(NetResult.castErrorMsg(e)))
    }

    override fun onComplete() {
    }
}
