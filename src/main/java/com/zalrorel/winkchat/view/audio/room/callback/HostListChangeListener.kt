/*
 * Reports a user id added to or removed from the host list.
 */
package com.zalrorel.winkchat.view.audio.room.callback

interface HostListChangeListener {
    fun onHostListChange(isAdd: Boolean, userId: String)
}
