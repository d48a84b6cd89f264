/*
 * Handles a tap on the hang-up button shown during an active call in AudioChatActivity, with
 * repeated taps filtered by OnPreventRepeatedClickListener using the given delay. The button is
 * disabled first, then its tag picks the route: with no tag the hang-up goes to the server through
 * iPost and HangUpNetObserver handles the reply, otherwise the SDK's hangUp2 ends the call
 * directly.
 */
package com.zalrorel.winkchat.avchat

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AudioChatInitChattingHangupListener(private val v: View, val time: Int, delay: Int, val activity: AudioChatActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Disabling the button first stops a second tap from sending another hang-up while the
        // first one is still pending.
        activity.findViewById<TextView>(R.id.hangup_chating).isEnabled = false
        if (activity.findViewById<TextView>(R.id.hangup_chating).tag == null) {
            // The request runs on the IO scheduler and its result arrives on the main thread,
            // where the observer receives the activity in all three roles.
            iPost.hangupCall(activity.avChatData!!.chatId.toString(), 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(HangUpNetObserver(activity, activity, activity))
        } else {
            // On this route the activity closes on success, failure and exception alike, so the
            // screen never stays open after a hang-up attempt.
            AVChatManager.getInstance().hangUp2(activity.avChatData!!.chatId, object : AVChatCallback<Void> {
                override fun onSuccess(param: Void?) {
                    activity.finish()
                }

                override fun onFailed(code: Int) {
                    ("挂断失败$code").e(activity.TAG)
                    activity.finish()
                }

                override fun onException(exception: Throwable?) {
                    CrashReport.postCatchedException(exception)
                    activity.finish()
                }

            })
        }
    }

}
