/*
 * Both ints are 0 until set, which lies outside the scenes 1 to 4. toJson ignores send and
 * delegates to CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * An award for inviting users: the kind (scene 1 to 4) and the diamonds.
 */
public class InviteAwardAttachment implements MsgAttachment {
    public int scene;
    public int diamonds;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
