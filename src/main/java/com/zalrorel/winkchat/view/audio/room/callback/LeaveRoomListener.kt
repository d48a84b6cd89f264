/*
 * The Pair's first slot carries the Balance and its second the Throwable; the Pair and both slots
 * are nullable.
 */
package com.zalrorel.winkchat.view.audio.room.callback

import android.util.Pair
import com.zalrorel.winkchat.view.audio.room.model.Balance

/**
 * Result of leaving a room: 0 left, 1 kicked out, 2 the room was closed, -1 failed. A closing owner
 * gets the room's balance, a failure its cause.
 */
interface LeaveRoomListener {
    fun onLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?)
}
