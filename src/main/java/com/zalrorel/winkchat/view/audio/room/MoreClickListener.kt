/*
 * Opens the room's more-options popup, anchored to the close_room image. The popup's callback
 * calls RoomUtils.leaveRoom and hands it a block that builds and shows a loading dialog.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.RoomMorePopWindow
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils

class MoreClickListener(private val activity: BaseAudioRoomActivity, time: Int) : OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()

        // A roomId that is not an integer, such as "abc", is passed as 0 instead of throwing.
        RoomMorePopWindow(activity, activity.roomId.toIntOrNull() ?: 0) {
            // Shows a non-cancelable loading dialog while the room is being left
            RoomUtils.leaveRoom(activity, {
                // Stored in activity.loadingDialog rather than a local variable, so the dialog
                // stays reachable from the activity after this lambda ends.
                activity.loadingDialog = DialogUtil.showLoadingDialog(
                    activity,
                    activity.getString(R.string.Live_LeavingLivingRoom)
                )
                activity.loadingDialog?.setCancelable(false)
                activity.loadingDialog?.show()
            })
        }.show(activity.findViewById<ImageView>(R.id.close_room))
    }
}
