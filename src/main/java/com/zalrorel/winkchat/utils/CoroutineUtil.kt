package com.zalrorel.winkchat.utils

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

private object CoroutineUtil {
    val dispatchersSingle: ExecutorCoroutineDispatcher
    val dispatchersCache: ExecutorCoroutineDispatcher

    init {
        ThreadPool.checkSingleThreadPool()
        dispatchersSingle = ThreadPool.singleThreadExecutor!!.asCoroutineDispatcher()
        dispatchersCache = ThreadPool.cacheThreadExecutor.asCoroutineDispatcher()
    }
}
