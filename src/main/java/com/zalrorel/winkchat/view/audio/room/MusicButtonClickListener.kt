/*
 * Opens the music bottom dialog when the room's music button is tapped. The listener passes itself
 * to MusicDialogContent, whose entries later reach its addMusicListener and chooseASongListener
 * through the owner field.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MusicButtonClickListener(val tempViewInClickListener: View, val time: Int, interval: Int, val audioRoom: AudioRoomActivity, val addMusicListener: OnPreventRepeatedClickListener, val chooseASongListener: OnPreventRepeatedClickListener) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        val v = if (v == null) {
            uploadNullPointerException()
            tempViewInClickListener
        } else v

        // A fresh MusicDialogContent is built on each tap and shown with the circle-dialog layout.
        DialogUtil.showBottomDialog3(audioRoom, R.layout.dialog_content_circle, MusicDialogContent(this))
    }
}
