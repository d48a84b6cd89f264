/*
 * A click listener on OnPreventRepeatedClickListener with the given interval. Each click it lets
 * through sends the typed text through sendInputMessage.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SendInputClickListener(private val view: View, private val time: Int, interval: Int, private val activity: AudienceAudioRoomActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // A null clicked view is reported and then ignored; sending does not use it.
        v ?: run {
            uploadNullPointerException()
            view
        }
        activity.sendInputMessage()
    }
}
