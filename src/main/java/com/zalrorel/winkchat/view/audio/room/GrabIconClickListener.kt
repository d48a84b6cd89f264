/*
 * Opens the room prize-draw screen from the audio room when the grab icon is tapped, with taps
 * inside the base listener's interval filtered out.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.RoomPrizeDrawActivity

class GrabIconClickListener(val tempViewInClickListener: View, val time: Int, interval: Int, val audioRoom: AudioRoomActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        val v = if (v == null) {
            uploadNullPointerException()
            tempViewInClickListener
        } else v
        // Only the logged-in state proceeds, checked through judgeLoginAndShowDialog; any other
        // state stops here. The analytics event is sent before the screen starts.
        if (UserManager.getInstance().judgeLoginAndShowDialog(audioRoom).first == UserManager.LoginState.LOGINED) {
            justFirebaseEvent( audioRoom, "Room_click_grabicon")
            // FLAG_ACTIVITY_SINGLE_TOP reuses the prize-draw activity if it is already on top
            // rather than stacking a second copy.
            audioRoom.startActivity(Intent(audioRoom, RoomPrizeDrawActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }
}
