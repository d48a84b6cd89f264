/*
 * Opens the chat input after checking who may write. Guests only get the login check. Users
 * without send permission see a banned toast. Everyone else gets the input group, with the message
 * list scrolled to the end and focus moved to the text field.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

class ShowInputClickListener(
        private val v: View,
        private val time: Int,
        delay: Int,
        private val activity: AudienceAudioRoomActivity
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (null == v) uploadNullPointerException()
        if (activity.userStyle == RoomUserStyle.GUEST) {
            UserManager.getInstance().judgeLoginAndShowDialog(activity)
        } else {
            val roomInfoManager = RoomInfoManager.getInstance()
            // When RoomInfoManager has no instance, the permission check is skipped and the input
            // opens.
            if (roomInfoManager != null && !roomInfoManager.hasSendMsgPermission()) {
                activity.showCustomToast(activity.getString(R.string.Live_PublicScreenBannedSendMessage))
            } else {
                // The photo button is visible only to the owner or while MicrListManager.linkState
                // is LINKED. It is set on every opening, so any state from an earlier opening is
                // overwritten.
                if (activity.userStyle == RoomUserStyle.OWNER || MicrListManager.linkState == LinkState.LINKED) {
                    activity.findViewById<ImageView>(R.id.select_img).visibility = View.VISIBLE
                } else {
                    activity.findViewById<ImageView>(R.id.select_img).visibility = View.GONE
                }
                activity.findViewById<Group>(R.id.input_layout).visibility = View.VISIBLE
                activity.findViewById<RecyclerView>(R.id.message_list).scrollToPosition(activity.msgAdapter.itemCount - 1)
                // Focus is requested 100 ms later instead of at once, after the input group has
                // been made visible.
                HandlerPool.postDelayed(100L) {
                    activity.findViewById<EditText>(R.id.input).requestFocus()
                }
            }
        }
    }
}
