/*
 * Carries only the user who opened the room, which is null until set. toJson ignores send and
 * delegates to CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.UserInfo;

/**
 * A followed user opened a voice room.
 */
public class SysNotifyRoomAttachment implements MsgAttachment {
    public UserInfo user;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
