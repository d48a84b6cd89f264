/*
 * Every lobby page implements removeRoom, and CloseRoomObserver calls it on all pages.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.view.fragment.NewBaseFragment

/**
 * A page of the voice-room lobby: it lists rooms and drops a room once it is closed.
 */
abstract class BaseRoomListFragment : NewBaseFragment() {
    abstract fun removeRoom(roomId: Int)
}
