/*
 * Handles the reject button on an incoming audio call: the button is disabled and hangUp2 ends the
 * call identified by avChatData.chatId. Every callback path closes the activity, so the screen
 * goes away even when the SDK reports an error.
 */
package com.zalrorel.winkchat.avchat

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.tencent.bugly.crashreport.CrashReport

class AudioChatInitReceiveHangupListener(private val v: View, val time: Int, delay: Int, private val activity: AudioChatActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.findViewById<TextView>(R.id.hangup_receive).isEnabled = false
        AVChatManager.getInstance().hangUp2(activity.avChatData!!.chatId, object : AVChatCallback<Void> {
            override fun onSuccess(param: Void?) {
                "拒绝接听".e(activity.TAG)
                // Only a successful reject records a local message for the caller's account, with
                // the avchat type and the call-refused text; failures and exceptions record
                // nothing.
                YxManager.insertMessage(false, activity.avChatData!!.account, "avchat", activity.getString(R.string.Chat_CallRefused))
                activity.finish()
            }

            // 来电拒绝后的处理
            override fun onFailed(code: Int) {
                ("拒绝接听失败" + code).e(activity.TAG)
                activity.finish()
            }

            override fun onException(exception: Throwable?) {
                // Exceptions are sent to Bugly instead of the log, and then the activity closes as
                // it does on the other two paths.
                CrashReport.postCatchedException(exception)
                activity.finish()
            }
        })
    }
}
