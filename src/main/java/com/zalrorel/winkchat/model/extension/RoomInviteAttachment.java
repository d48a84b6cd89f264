/*
 * Carries the room as one ChatRoomBean, which is null until set. toJson ignores send and passes
 * this object to CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;

/**
 * An invitation to a voice room.
 */
public class RoomInviteAttachment implements MsgAttachment {
    public ChatRoomBean data;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
