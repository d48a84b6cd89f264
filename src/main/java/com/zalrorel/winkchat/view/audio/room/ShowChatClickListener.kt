/*
 * Asks the audio room to show its chat on a debounced tap. A null clicked view is reported and
 * swapped for the construction-time view before the call.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ShowChatClickListener(val tempViewInClickListener: View, val time: Int, interval: Int, val audioRoom: AudioRoomActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        val v = if (v == null) {
            uploadNullPointerException()
            tempViewInClickListener
        } else v
        audioRoom.showChat()
    }
}
