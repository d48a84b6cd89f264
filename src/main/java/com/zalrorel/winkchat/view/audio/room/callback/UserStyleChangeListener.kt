/*
 * Passes on a non-null RoomUserStyle each time a style change is reported.
 */
package com.zalrorel.winkchat.view.audio.room.callback

import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle

interface UserStyleChangeListener {
    fun onUserStyleChange(style: RoomUserStyle)
}
