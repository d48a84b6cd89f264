/*
 * Shows the waiting-mic popup anchored to the activity's content view, only if the activity holds
 * one. The popup receives the viewer's role and two flags from MicrListManager.linkState: whether
 * the link is REQUESTING and whether it is LINKED.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.LinkState

class WaitingMicroPopupClickListener(private val clickedView: View, private val time: Int, preventTime: Int, private val activity: AudienceAudioRoomActivity):OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        val waitingMicroPopupWindow = activity.waitingMicroPopupWindow
        waitingMicroPopupWindow?.let {
            val v = activity.window.decorView.findViewById<View>(android.R.id.content)
            it.show(v, activity.userStyle, MicrListManager.linkState == LinkState.REQUESTING, MicrListManager.linkState == LinkState.LINKED)
        }
    }
}
