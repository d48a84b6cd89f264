/*
 * Has no fields, so toJson writes an empty data object under the type CallInfoAttachment.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The record of a call.
 */
public class CallInfoAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
