/*
 * Handles a successful join-room response by switching the hosting AudioRoomActivity to the
 * returned room. The result is cast to ChatRoomBean, so any other payload type throws
 * ClassCastException. If the fragment has no activity or another host, nothing happens.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity

// Handle entering chat room result
class ChatRoomJoinResult(
    private val observable: INetObserver,
    observer: INetObserver,
    private val fragment: P2PChatFragment
) : NetResult<Any?>(observer) {

    override fun onSuccess(result: Any?) {
        result as ChatRoomBean
        result.let {
            // removeChat runs before hotSwitchRoom is given the new room.
            if (fragment.activity != null && fragment.activity is AudioRoomActivity) {
                (fragment.activity as AudioRoomActivity).removeChat()
                (fragment.activity as AudioRoomActivity).hotSwitchRoom(it)
            }
        }
    }
}
