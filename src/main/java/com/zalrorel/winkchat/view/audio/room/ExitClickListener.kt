/*
 * Closes the audio room screen on a tap by finishing the host BaseAudioRoomActivity, after the
 * null check on the tapped view.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ExitClickListener(private val activity: BaseAudioRoomActivity, time: Int) : OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()

        activity.finish()
    }
}
