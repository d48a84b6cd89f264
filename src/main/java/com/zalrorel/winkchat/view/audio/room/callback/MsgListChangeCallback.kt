/*
 * Hands over the changed chat message list, which may be null.
 */
package com.zalrorel.winkchat.view.audio.room.callback

import com.zalrorel.winkchat.view.audio.room.model.ChatMessage

interface MsgListChangeCallback {
    fun onMsgListChange(msgList: MutableList<ChatMessage>?)
}
