/*
 * Holds executors shared by the whole process. The cached pool exists from first use; the
 * single-thread executor is created only by checkSingleThreadPool, which callers must run before
 * they use it.
 */
package com.zalrorel.winkchat.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The app's shared background threads: a cached pool for independent jobs and one single thread
 * for jobs that must run in order.
 */
object ThreadPool {
    val cacheThreadExecutor: ExecutorService = Executors.newCachedThreadPool()

    var singleThreadExecutor: ExecutorService? = null
        private set

    /**
     * Creates the single thread, or a new one after it was shut down.
     */
    @Synchronized
    fun checkSingleThreadPool() {
        // True when the executor is null or shut down: null?.isShutdown is null, and null !=
        // false.
        if (singleThreadExecutor?.isShutdown != false) {
            singleThreadExecutor = Executors.newSingleThreadExecutor()
        }
    }

    fun submitToCacheThreadPool(runnable: Runnable): Future<*> = cacheThreadExecutor.submit(runnable)
}
