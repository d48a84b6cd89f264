/*
 * Carries only the liking user, which is null until set. toJson ignores send and delegates to
 * CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.UserInfo;

/**
 * Someone liked the user.
 */
public class SystemLikedAttachment implements MsgAttachment {
    public UserInfo user;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
