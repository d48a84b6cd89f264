/*
 * Carries one GiveVipMsg, which is null until set. toJson ignores send and hands this object to
 * CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.GiveVipMsg;

/**
 * A VIP present sent in a 1:1 chat.
 */
public class GiveVipAttachment implements MsgAttachment {
    public GiveVipMsg data;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
