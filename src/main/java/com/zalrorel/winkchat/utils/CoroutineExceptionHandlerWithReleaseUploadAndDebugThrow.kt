/*
 * Logs the failing coroutine's CoroutineName and reports the exception through upload. It skips
 * CancellationException, which kotlinx cancellations extend, so normal cancellation is neither
 * logged nor reported.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.upload

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName

object CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow : CoroutineExceptionHandler {
    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (exception !is CancellationException) {
            ("Coroutine throws Exception in " + context[CoroutineName]).e()
            exception.upload()
        }
    }
}
