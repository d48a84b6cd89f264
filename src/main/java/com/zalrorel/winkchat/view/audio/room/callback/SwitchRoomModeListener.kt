/*
 * switchRoomResult carries a Boolean outcome and a nullable cause text; onSwitchRoomMode carries
 * nothing.
 */
package com.zalrorel.winkchat.view.audio.room.callback

/**
 * onSwitchRoomMode: someone else switched the room's mode; switchRoomResult: this user's own
 * switch request ended.
 */
interface SwitchRoomModeListener {
    fun onSwitchRoomMode()

    fun switchRoomResult(success: Boolean, cause: String?)
}
