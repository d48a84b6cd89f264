/*
 * Relabels the rows select_from_pic and makephoto of the sheet as music choices. Each row gets a
 * listener with 500 and 500 plus this content and the dialog, so the listener can reach owner and
 * close the sheet. Cancel only dismisses the sheet.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R

/**
 * The music choice sheet: add local songs, or choose songs from the online library. Each choice
 * runs the matching listener of owner.
 */
class MusicDialogContent(val owner: MusicButtonClickListener) : (View, Dialog) -> Unit {
    override fun invoke(view: View, dialog: Dialog) {
        view.findViewById<TextView>(R.id.select_from_pic).apply {
            setText(R.string.Music_ScanNative)
            setOnClickListener(AddMusicClickListener(this, 500, 500, this@MusicDialogContent, dialog))
        }
        view.findViewById<TextView>(R.id.makephoto).apply {
            setText(R.string.room_choose_song)
            setOnClickListener(ChooseSongClickListener(this, 500, 500, this@MusicDialogContent, dialog))
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
    }
}
