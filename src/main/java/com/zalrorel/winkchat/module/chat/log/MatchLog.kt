/*
 * Forwards to android.util.Log at debug and error level. @JvmStatic lets Java call MatchLog.d
 * directly, without INSTANCE.
 */
package com.zalrorel.winkchat.module.chat.log

import android.util.Log

/**
 * Log of the IM login and call-matching events.
 */
object MatchLog {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
