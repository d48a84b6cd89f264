/*
 * Toggles the microphone mute of the current NIM call from the mute button's selected state.
 */
package com.zalrorel.winkchat.avchat

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.avchat.AVChatManager

class MuteClickListener(private val clickedView: View,
                                   private val preventTime: Int,
                                   interval: Int,
                                   private val activity: AudioChatActivity) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        val view = v ?: run { uploadNullPointerException(); clickedView }

        // The button is flipped first so the next line reads the new state, where selected means
        // muted. For example, an unselected button becomes selected and mutes the microphone.
        activity.findViewById<TextView>(R.id.mute_chating).apply {
            isSelected = !activity.findViewById<TextView>(R.id.mute_chating).isSelected
        }

        AVChatManager.getInstance().setMicrophoneMute(activity.findViewById<TextView>(R.id.mute_chating).isSelected)
    }
}
