/*
 * Handles a debounced tap on the choose-a-song entry of the music dialog by forwarding it to the
 * owner's choose-a-song listener and then closing the dialog.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ChooseSongClickListener(val tempViewInClickListener: View, val time: Int, interval: Int, val musicClick: MusicDialogContent, val dialog: Dialog) : OnPreventRepeatedClickListener(interval)  {
    override fun onPreventClick(tempv: View?) {
        val tempView = if (tempv == null) {
            uploadNullPointerException()
            tempViewInClickListener
        } else tempv

        // The forward comes before dismissal, so the owner's listener runs while the dialog is
        // still showing.
        musicClick.owner.chooseASongListener.onClick(tempView)
        dialog.dismiss()
    }
}
