/*
 * Handles a click on an empty mic seat by the viewer's role in activity.userStyle: a guest goes to
 * the login check, a manager gets no action, and any other role asks the activity to request the
 * seat.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

class EmptyMicClickListener(private val clickedView: View, private val time: Int, preventTime: Int,private val activity: AudienceAudioRoomActivity):OnPreventRepeatedClickListener(preventTime) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        if (activity.userStyle == RoomUserStyle.GUEST) {
            UserManager.getInstance().judgeLoginAndShowDialog(activity)
        } else if (!activity.userStyle.isManager()) {
            activity.doOnEmptyMicrClick(0)
        }
    }
}
