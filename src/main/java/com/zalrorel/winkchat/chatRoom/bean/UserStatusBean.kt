/*
 * Pairs a fixed link state and mute value with a user set after construction, null until a caller
 * assigns it.
 */
package com.zalrorel.winkchat.chatRoom.bean

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.view.audio.room.model.LinkState

/**
 * A user's place at the mics: off, waiting or on a seat, the seat's mic state and, on a seat, the
 * user as the seat shows them.
 */
class UserStatusBean(val state: LinkState, val mute: Int) {
    var info: UserInfo? = null
}
