/*
 * Opens the dynamic expression dialog for viewers who are not guests. When activity.userStyle is
 * GUEST, the click goes to UserManager's login check instead, and no dialog is shown here.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

class ExpressionClickListener(private val clickedView: View, private val time: Int, preventTime: Int,private val activity: AudienceAudioRoomActivity):OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        if (activity.userStyle == RoomUserStyle.GUEST) {
            UserManager.getInstance().judgeLoginAndShowDialog(activity)
        } else {
            activity.showDynamicExpressionDialog()
        }
    }
}
