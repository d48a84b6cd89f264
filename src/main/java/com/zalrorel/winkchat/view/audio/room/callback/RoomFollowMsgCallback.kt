/*
 * The single method takes a non-null UserInfo describing the user shown.
 */
package com.zalrorel.winkchat.view.audio.room.callback

import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * Shows the prompt to follow the room's owner.
 */
interface RoomFollowMsgCallback {
    fun showFollowMsg(userInfo: UserInfo)
}
