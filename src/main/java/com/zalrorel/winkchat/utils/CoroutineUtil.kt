package com.zalrorel.winkchat.utils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private object CoroutineUtil {
    val dispatchersSingle: ExecutorCoroutineDispatcher
    val dispatchersCache: ExecutorCoroutineDispatcher

    init {
        ThreadPool.checkSingleThreadPool()
        dispatchersSingle = ThreadPool.singleThreadExecutor!!.asCoroutineDispatcher()
        dispatchersCache = ThreadPool.cacheThreadExecutor.asCoroutineDispatcher()
    }
}

/**
 * Runs [block] on the shared cached pool and returns its result.
 */
suspend fun <T> withIO(block: suspend CoroutineScope.() -> T): T = withContext(CoroutineUtil.dispatchersCache, block)

/**
 * Runs [block] on the single shared thread, after what was queued there before.
 */
suspend fun <T> withSingle(block: suspend CoroutineScope.() -> T): T = withContext(CoroutineUtil.dispatchersSingle, block)

fun CoroutineScope.launchIO(block: suspend CoroutineScope.() -> Unit): Job = launch(CoroutineUtil.dispatchersCache, block = block)

fun CoroutineScope.launchMain(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Main, block = block)

/**
 * Starts [block] on the main thread outside any screen's scope; failures are reported, not thrown.
 */
fun launchMain(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(Dispatchers.Main + CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow).launch(block = block)

/**
 * Stops the calling coroutine here when [scope] was cancelled meanwhile.
 */
fun checkCoroutineState(scope: CoroutineScope) = scope.ensureActive()

@JvmName("checkScopeState")
fun CoroutineScope.checkCoroutineState() = checkCoroutineState(this)

/**
 * Cancels this scope and leaves the calling coroutine.
 */
fun CoroutineScope.cancelAndThrow(): Nothing {
    cancel()
    throw CancellationException()
}

/**
 * Runs [block] at once and then every [interval] ms until the returned job is cancelled.
 */
fun CoroutineScope.loop(interval: Long = 2000L, block: suspend CoroutineScope.() -> Unit): Job = launch {
    while (isActive) {
        block()
        delay(interval)
    }
}

/**
 * The shared cached pool as a dispatcher.
 */
val Dispatchers.Cache: CoroutineDispatcher
    get() = CoroutineUtil.dispatchersCache
