/*
 * Toggles the in-call speaker button and switches the SDK speaker to match it.
 */
package com.zalrorel.winkchat.avchat

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.avchat.AVChatManager

class AudioChatInitChattingSpeakerListener(private val v: View, val time: Int, delay: Int, private val activity: AudioChatActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.findViewById<TextView>(R.id.speaker_chating).isSelected = !activity.findViewById<TextView>(R.id.speaker_chating).isSelected
        // The speaker gets the inverse of the new selected state, so a selected button means
        // speaker off; the first tap on an unselected button passes false.
        AVChatManager.getInstance().setSpeaker(!activity.findViewById<TextView>(R.id.speaker_chating).isSelected)
    }

}
