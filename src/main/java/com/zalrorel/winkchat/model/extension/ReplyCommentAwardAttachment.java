/*
 * Carries only the replying user, as a UserInfo that is null until set. toJson ignores send and
 * delegates to CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.UserInfo;

/**
 * Someone replied to the user's comment.
 */
public class ReplyCommentAwardAttachment implements MsgAttachment {
    public UserInfo user;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
