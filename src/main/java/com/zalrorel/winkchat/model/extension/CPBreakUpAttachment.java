/*
 * IM attachment that wraps a CPBreakUp in data. CustomAttachParser writes it as type
 * CPBreakUpAttachment and rebuilds it from that name.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.zalrorel.winkchat.model.beans.CPBreakUp;

/**
 * A request to end a CP relationship; the receiver agrees or refuses in the chat.
 */
public class CPBreakUpAttachment implements MsgAttachment {
    public CPBreakUp data;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
