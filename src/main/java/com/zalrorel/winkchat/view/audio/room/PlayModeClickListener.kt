/*
 * Cycles the audio room's music play mode on each debounced tap. The new mode is written back to
 * the activity, the mode icon inside the given layout is swapped, and a toast names the new mode.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PlayModeClickListener(val tempViewInClickListener: View, val time: Int, interval: Int, val audioRoom: AudioRoomActivity, val constraintLayout: ConstraintLayout) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        val v = if (v == null) {
            uploadNullPointerException()
            tempViewInClickListener
        } else v
        // Modes advance 0 to 1 to 2 and back to 0. For example, a tap at mode 2 sets 0, shows the
        // single-track icon and the one-song toast. A value outside 0 to 2 matches no branch and
        // changes nothing.
        when (audioRoom.playMusicMode) {
            1 -> {
                audioRoom.playMusicMode++
                constraintLayout.findViewById<ImageView>(R.id.ivMusicMode).setImageResource(R.mipmap.icon_sj)
                audioRoom.showCustomToast(audioRoom.getString(R.string.Live_MusicRandom), R.mipmap.img_qhok)
            }
            2 -> {
                audioRoom.playMusicMode = 0
                constraintLayout.findViewById<ImageView>(R.id.ivMusicMode).setImageResource(R.mipmap.icon_dqxh)
                audioRoom.showCustomToast(audioRoom.getString(R.string.Live_MusicOne), R.mipmap.img_qhok)

            }
            // Mode 0 moves to 1, the loop icon and loop toast, so after a tap 1 means loop and 2
            // means random.
            0 -> {
                audioRoom.playMusicMode++
                constraintLayout.findViewById<ImageView>(R.id.ivMusicMode).setImageResource(R.mipmap.icon_lbxh)
                audioRoom.showCustomToast(audioRoom.getString(R.string.Live_MusicLoop), R.mipmap.img_qhok)
            }
        }
    }
}
