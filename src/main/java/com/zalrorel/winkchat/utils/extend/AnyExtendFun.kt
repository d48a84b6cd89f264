/*
 * Small helpers used across the app: reporting caught throwables to the crash service, a yes/no
 * choice written infix, and an unsynchronised lazy.
 */
package com.zalrorel.winkchat.utils.extend

import com.tencent.bugly.crashreport.CrashReport

/**
 * Reports a caught throwable to the crash service; the caller goes on.
 */
fun Throwable.upload() {
    CrashReport.postCatchedException(this)
}

/**
 * Reports that a value was null where the code expected one. The caller decides whether to go on.
 */
fun uploadNullPointerException() {
    // A new exception is made here only so that the report carries the current stack trace.
    NullPointerException().upload()
}

/**
 * `condition yes a no b` gives a when the condition holds, otherwise b. Both values are evaluated.
 */
infix fun <T> Boolean.yes(value: T): Pair<Boolean, T> = this to value

/**
 * For example, (x > 0) yes "pos" no "neg": yes makes (true, "pos"), and no returns its second
 * value.
 */
infix fun <T> Pair<Boolean, T>.no(value: T): T = if (first) second else value

/**
 * lazy without synchronisation, for values only read on the main thread.
 */
fun <T> lazyNONE(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
