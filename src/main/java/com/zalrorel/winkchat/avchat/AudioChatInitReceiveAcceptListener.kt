/*
 * Handles the accept button on an incoming audio call: the button is disabled and accept2 is
 * called with the chat id from the activity's avChatData. On success the speaker is turned on and
 * the activity moves into its chatting state through initChatting. On failure or exception a toast
 * is shown and the activity closes through finish(3000).
 */
package com.zalrorel.winkchat.avchat

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.tencent.bugly.crashreport.CrashReport

class AudioChatInitReceiveAcceptListener(private val v: View, val time: Int, delay: Int, private val activity: AudioChatActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.findViewById<TextView>(R.id.accept_receive).isEnabled = false
        // The !! requires avChatData to be set before this tap.
        AVChatManager.getInstance().accept2(activity.avChatData!!.chatId, object : AVChatCallback<Void> {
            override fun onSuccess(data: Void?) {
                "接听成功".e(activity.TAG)
                AVChatManager.getInstance().setSpeaker(true)
                activity.initChatting()
            }

            // 接通下的处理
            override fun onFailed(code: Int) {
                // The failure code is appended straight after the localized message, with no
                // separator.
                activity.showCustomToast(activity.getString(R.string.Call_AnswerFailed) + code)
                activity.finish(3000)
            }

            override fun onException(exception: Throwable?) {
                CrashReport.postCatchedException(exception)
                activity.showCustomToast(activity.getString(R.string.Call_AnswerExceptions))
                // The delayed finish keeps the screen open long enough for the toast to be read.
                activity.finish(3000)
            }
        })
    }
}
