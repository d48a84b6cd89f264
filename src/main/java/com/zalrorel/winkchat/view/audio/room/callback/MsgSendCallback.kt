/*
 * Besides the code, a nullable NIM ChatRoomMessage is passed to the listener.
 */
package com.zalrorel.winkchat.view.audio.room.callback

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

/**
 * Result of sending a chat message: Int.MAX_VALUE means it went out, any other code is the failure.
 */
interface MsgSendCallback {
    fun onSendMsgResult(code: Int, message: ChatRoomMessage?)
}
