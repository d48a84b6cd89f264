/*
 * IM attachment that carries the commenter and the post id as a long. It round-trips through
 * CustomAttachParser under its class name.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.UserInfo;

/**
 * Someone commented on the user's post: who, and the post (scene_id).
 */
public class CommentAwardAttachment implements MsgAttachment {
    public UserInfo user;
    public long scene_id;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
