/*
 * Serves as the error handler for the song download and for its later database write: a non-null
 * message is toasted on AppManager's current activity, cast to BaseActivity.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.view.BaseActivity
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.functions.Consumer

/**下载失败后的响应*/
internal object NetMusicDownloadErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        val message = e.message
        // A null message shows no toast, but every error still goes to Bugly.
        if (message != null) {
            (AppManager.getAppManager().currentActivity() as BaseActivity).showCustomToast(message)
        }
        CrashReport.postCatchedException(e)
    }

}
