/*
 * Reports a user id added to or removed from the mute list.
 */
package com.zalrorel.winkchat.view.audio.room.callback

interface MuteListChangeListener {
    fun onMuteListChange(isAdd: Boolean, userId: String)
}
