/*
 * NIM message filter that ignores a message only when it is a custom message with no attachment.
 */
package com.zalrorel.winkchat.view

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.IMMessageFilter

/**
 * Drops incoming custom messages that the attachment parser could not read, so no blank rows are
 * stored or shown.
 */
class WinkchatMessageFilter : IMMessageFilter {
    /**
     * Other message types pass even when they have no attachment.
     */
    override fun shouldIgnore(message: IMMessage): Boolean =
        message.msgType == MsgTypeEnum.custom && message.attachment == null
}
