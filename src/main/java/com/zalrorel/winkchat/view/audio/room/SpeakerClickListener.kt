/*
 * Toggles remote audio playback for the room. The speaker image's selected flag holds the state,
 * and both the toast and RtcCapabilitiesManager.muteAllRemoteAudio follow that flag.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager

class SpeakerClickListener(private val activity: BaseAudioRoomActivity, time: Int) : OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()

        activity.findViewById<ImageView>(R.id.speaker).isSelected = !activity.findViewById<ImageView>(R.id.speaker).isSelected
        activity.showCustomToast(
            (
                if (activity.findViewById<ImageView>(R.id.speaker).isSelected) {
                    R.string.Live_VolumeClose
                } else {
                    R.string.Live_VolumeOpen
                }
            ).toText()
        )
        // Selected means muted: the flag, true after the first tap, is passed in directly, so the
        // toast and the audio state always match.
        RtcCapabilitiesManager.muteAllRemoteAudio(activity.findViewById<ImageView>(R.id.speaker).isSelected)
        activity.handlerMicroAndSpeakerStatus()
    }
}
