/*
 * Forwards each throwable it receives to the crash reporter as a caught exception, for use as an
 * Rx error callback.
 */
package com.zalrorel.winkchat.view

import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.functions.Consumer

internal object ErrorReportConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        CrashReport.postCatchedException(t)
    }
}
