/*
 * On a tap, asks the activity to flip the user's own microphone mute and then calls
 * handlerMicroAndSpeakerStatus; both steps run on every tap, in that order.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelfMuteClickListener(private val activity: BaseAudioRoomActivity, time: Int) : OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()

        activity.selfMuteUnmuteMicr()
        activity.handlerMicroAndSpeakerStatus()
    }
}
