/*
 * name is null until set. toJson ignores send and passes the object to CustomAttachParser.toJson,
 * whatever the direction.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * The system suggests a user who is online: the user's name.
 */
public class SystemUserSuggestedAttachment implements MsgAttachment {
    public String name;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
