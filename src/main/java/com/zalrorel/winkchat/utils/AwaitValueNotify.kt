/*
 * Hands one value to a coroutine that may ask before it is set. suspendGetValue resumes at once if
 * a value exists, otherwise it parks until setValue. Only one waiter is held, and a newer one
 * cancels the older one's Job.
 */
package com.zalrorel.winkchat.utils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class AwaitValueNotify<T : Any> {
    private var listener: Continuation<T>? = null

    private var t: T? = null

    val value: T?
        get() = t

    fun setValue(value: T) {
        t = value
        listener?.let { listener ->
            listener.resume(value)
            this.listener = null
        }
    }

    suspend fun suspendGetValue() = suspendCoroutine<T> { cont ->
        value?.let {
            cont.resume(it)
        }?: kotlin.run {
            listener?.context?.cancel()
            listener = cont
        }
    }

    fun clearListener() {
        listener?.context?.get(Job)?.cancel()
        listener = null
    }
}
