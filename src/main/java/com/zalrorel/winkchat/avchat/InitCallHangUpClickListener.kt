/*
 * Hangs up the outgoing call and closes the activity when the hang-up button is clicked, either by
 * the user or by CallCountDownTimer.onFinish. If NIM call data exists, it hangs up through NIM. On
 * success it also records a local avchat message, whose text is the button's tag or, without one,
 * the cancel string.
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

class InitCallHangUpClickListener(private val clickedView: View,
                                   private val preventTime: Int,
                                   interval: Int,
                                   private val activity: AudioChatActivity) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        // A null view is reported and replaced by the view given at construction.
        val view = v ?: run { uploadNullPointerException(); clickedView }

        // Disabling the button blocks a second hang-up while this one is in flight.
        activity.findViewById<TextView>(R.id.hangup_calling).isEnabled = false

        if (null != activity.avChatData) {
            AVChatManager.getInstance().hangUp2(activity.avChatData!!.chatId, object : AVChatCallback<Void> {
                override fun onSuccess(aVoid: Void?) {
                    // The timer is cancelled in every callback so that its onFinish cannot click
                    // the button again.
                    activity.callAlertCountTime?.cancel()
                    YxManager.insertMessage(true, activity.receiveUserInfo.id, "avchat",
                            activity.findViewById<TextView>(R.id.hangup_calling).tag?.toString()
                                    ?: activity.getString(R.string.Call_Cancel)
                    )
                    activity.finish()
                }

                override fun onFailed(code: Int) {
                    activity.callAlertCountTime?.cancel()
                    e("挂断失败：$code", activity.TAG)
                    activity.finish()
                }

                override fun onException(exception: Throwable?) {
                    activity.callAlertCountTime?.cancel()
                    CrashReport.postCatchedException(exception)
                    activity.finish()
                }
            })
        } else {
            // Without call data there is no chatId to hang up, so the activity just closes.
            activity.finish()
        }
    }
}
