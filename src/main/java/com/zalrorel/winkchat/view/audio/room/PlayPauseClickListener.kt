/*
 * Toggles room music playback on each debounced tap, keeping audioRoom.musicState in step with the
 * play/pause icon inside the given layout.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PlayPauseClickListener(val tempViewInClickListener: View, val time: Int, interval: Int, val audioRoom: AudioRoomActivity, val constraintLayout: ConstraintLayout) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        val v = if (v == null) {
            uploadNullPointerException()
            tempViewInClickListener
        } else v

        // State 1 pauses and becomes 2, and state 2 resumes and becomes 1. Any other value matches
        // no branch and is ignored.
        when (audioRoom.musicState) {
            1 -> {
                audioRoom.pauseAudio()
                constraintLayout.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_paly)
                audioRoom.musicState = 2
            }
            2 -> {
                audioRoom.resumeAudio()
                constraintLayout.findViewById<ImageView>(R.id.ivMusicPlay).setImageResource(R.mipmap.icon_sus)
                audioRoom.musicState = 1
            }
            // From state 0 the play index is set to the first track and the state to 1. This
            // branch calls no audio method and changes no icon itself.
            0 -> {
                audioRoom.playIndex = 0
                audioRoom.musicState = 1
            }
        }
    }
}
