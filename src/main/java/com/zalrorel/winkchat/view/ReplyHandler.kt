/*
 * Observer builder for NetBean replies. handle creates a ReplyHandler owned by the receiver and
 * runs the block, in which onSuccess and onFailure store the lambdas that onNext and onError later
 * call.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * An Observer of a reply: onSuccess gets an ok reply, onFailure the reason of any other reply or
 * of a failed request. The subscription ends with the owner's.
 */
class ReplyHandler<T>(private val owner: INetObserver) : Observer<NetBean<T>> {
    private var success: ((NetBean<T>) -> Unit)? = null
    private var failure: ((String) -> Unit)? = null

    /**
     * Each call replaces the stored lambda. If none is set, that outcome is ignored.
     */
    fun onSuccess(block: (NetBean<T>) -> Unit) {
        success = block
    }

    fun onFailure(block: (String) -> Unit) {
        failure = block
    }

    override fun onSubscribe(d: Disposable) = owner.add(d)

    override fun onNext(reply: NetBean<T>) {
        // A reply that isn't ok and has no description gives failure an empty string.
        if (reply.ok) success?.invoke(reply) else failure?.invoke(reply.description ?: "")
    }

    override fun onError(e: Throwable) {
        // Request errors are turned into a message by NetResult.castErrorMsg, so failure receives
        // a String in both cases.
        failure?.invoke(NetResult.castErrorMsg(e))
    }

    override fun onComplete() {
    }
}

fun <T> INetObserver.handle(block: ReplyHandler<T>.() -> Unit): Observer<NetBean<T>> = ReplyHandler<T>(this).apply(block)
