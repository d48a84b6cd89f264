/*
 * When the mute-list dialog closes, the dialog held in the shared reference is unregistered from
 * mute-list change updates.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.DialogInterface

import com.zalrorel.winkchat.view.audio.room.dialog.RoomHostOrMuteDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

import kotlin.jvm.internal.Ref

class MuteListDismissListener(val temp : Ref.ObjectRef<RoomHostOrMuteDialog>) : DialogInterface.OnDismissListener{
    override fun onDismiss(dialog: DialogInterface?) {
        // The reference is read at dismiss time, so it unregisters whatever dialog was stored
        // after this listener was built; without a manager instance nothing happens.
        RoomInfoManager.getInstance()?.unregisterMuteListChangeListener(temp.element)
    }

}
