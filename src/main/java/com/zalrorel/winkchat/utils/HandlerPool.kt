/*
 * Handlers are kept by name so callers can post work, delayed or not, to a shared queue and later
 * cancel it by name or by runnable. Every posting overload goes through getHandler, which builds
 * the handler lazily under the object's lock; the default name is "default" on the main looper.
 */
package com.zalrorel.winkchat.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * Named handlers shared by the app. Work posted under a name can be dropped all at once with
 * [remove]; a single runnable is dropped with [removeAt].
 */
object HandlerPool {
    private val handlers = HashMap<String, Handler>()

    /**
     * The handler for [name], created on first use: on the main looper when [isMain], otherwise on
     * a thread of its own.
     */
    @Synchronized
    fun getHandler(name: String = "default", isMain: Boolean = true): Handler = handlers.getOrPut(name) {
        // A background handler gets its own HandlerThread named after the key, started before its
        // looper is read because looper is null until start. Once a name exists, the isMain of
        // later calls for it has no effect.
        Handler(if (isMain) Looper.getMainLooper() else HandlerThread(name).apply { start() }.looper)
    }

    fun post(name: String = "default", action: () -> Unit) {
        // Posting never passes isMain, so a name first seen here gets a main-looper handler.
        getHandler(name).post(action)
    }

    fun post(name: String = "default", runnable: Runnable) {
        getHandler(name).post(runnable)
    }

    fun postDelayed(delay: Long, name: String = "default", action: () -> Unit) {
        getHandler(name).postDelayed(action, delay)
    }

    fun postDelayed(delay: Long, action: () -> Unit, name: String) {
        // Same as the other lambda overload, with the name required and placed last.
        getHandler(name).postDelayed(action, delay)
    }

    /**
     * Returns [runnable], the handle [removeAt] takes.
     */
    fun postDelayed(delay: Long, runnable: Runnable, name: String = "default"): Runnable {
        getHandler(name).postDelayed(runnable, delay)
        return runnable
    }

    /**
     * Drops everything still pending under [name] and forgets its handler.
     */
    @Synchronized
    fun remove(name: String) {
        // Taking the handler out of the map means a later getHandler for this name builds a new
        // one.
        handlers.remove(name)?.removeCallbacksAndMessages(null)
    }

    /**
     * Drops [runnable] from every handler it may have been posted to.
     */
    @Synchronized
    fun removeAt(runnable: Runnable?) {
        runnable ?: return
        // Every handler is checked because a runnable does not record which queue it went to.
        handlers.values.forEach { it.removeCallbacks(runnable) }
    }
}
