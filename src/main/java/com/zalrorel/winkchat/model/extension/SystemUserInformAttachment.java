/*
 * Has no fields of its own, so its type alone tells the receiver what it means. toJson ignores
 * send and delegates to CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The system announces a new user.
 */
public class SystemUserInformAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
