/*
 * Opens the room invite dialog. Each click builds a new RoomInviteDialog from
 * activity.chatRoomInfo and shows it through the activity's supportFragmentManager.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.dialog.RoomInviteDialog

class InviteClickListener(private val clickedView: View, private val time: Int, preventTime: Int, private val activity: AudienceAudioRoomActivity):OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val dialog = RoomInviteDialog.createInstance(activity.chatRoomInfo,activity)
        dialog.show(activity.supportFragmentManager)
    }
}
