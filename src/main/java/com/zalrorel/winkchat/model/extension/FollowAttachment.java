/*
 * IM attachment with a single UserInfo, serialized through CustomAttachParser as type
 * FollowAttachment with the user in data.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.UserInfo;

/**
 * Someone followed the user back.
 */
public class FollowAttachment implements MsgAttachment {
    public UserInfo user;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
