/*
 * IM attachment that names the unlocking user and an int scene. It is serialized through
 * CustomAttachParser under the type name BeUnlockedAttachment.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.UserInfo;

/**
 * Someone paid to unlock the user's album (scene 1) or post: who.
 */
public class BeUnlockedAttachment implements MsgAttachment {
    public UserInfo user;
    public int scene;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
