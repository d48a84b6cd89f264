/*
 * Handles a debounced tap on the add-music entry of the music dialog. It hands the clicked view to
 * the add-music listener held by the dialog content's owner, then closes the dialog.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class AddMusicClickListener(val tempViewInClickListener: View, val time: Int, interval: Int, val musicClick: MusicDialogContent, val dialog: Dialog) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(view: View?) {
        // A null clicked view is reported, then replaced by the view given at construction, so the
        // forwarded listener always gets a non-null view.
        val tempView = if (view == null) {
            uploadNullPointerException()
            tempViewInClickListener
        } else view

        musicClick.owner.addMusicListener.onClick(tempView)
        dialog.dismiss()
    }
}
