/*
 * Counts down an unanswered outgoing call and, when time runs out, clicks the hang-up button with
 * a no-answer reason.
 */
package com.zalrorel.winkchat.avchat

import android.os.CountDownTimer
import android.widget.TextView
import com.zalrorel.winkchat.R
import kotlin.math.abs

class CallCountDownTimer(private val activity: AudioChatActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        activity.findViewById<TextView>(R.id.hangup_calling).run {
            // The tag becomes the message text that InitCallHangUpClickListener records after a
            // successful hang-up.
            tag = activity.getString(R.string.Call_NoAnswer)
            performClick()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // With 60000 ms and a 30000 ms interval, only the tick near 30000 ms left passes; for
        // example, 29990 gives a difference of 10, while 60000 gives 30000.
        if (abs(30000 - millisUntilFinished) < 5000) {
            activity.showCustomToast(activity.getString(R.string.Call_NoBody), -1)
        }
    }
}
