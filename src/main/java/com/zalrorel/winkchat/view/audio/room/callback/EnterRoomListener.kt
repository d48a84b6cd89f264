/*
 * A single method carries the entry code and a nullable cause text.
 */
package com.zalrorel.winkchat.view.audio.room.callback

/**
 * Result of entering a room: 0 or more entered, -1 failed, -2 blocked, -3 the room is closed.
 */
interface EnterRoomListener {
    fun onEnterRoomResult(code: Int, cause: String?)
}
