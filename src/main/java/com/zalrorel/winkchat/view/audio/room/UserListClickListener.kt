/*
 * Opens RoomUserListActivity for the current room, built through its Builder.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UserListClickListener(private val activity: BaseAudioRoomActivity, time: Int) : OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()

        // The second Builder argument is true only for a manager outside single mode; for example,
        // a manager with isSingleMode true gets false.
        activity.startActivity(
            RoomUserListActivity.Builder(activity.roomId, !activity.isSingleMode && activity.userStyle.isManager()).build(activity)
        )
    }
}
