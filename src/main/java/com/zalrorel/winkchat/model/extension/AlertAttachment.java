/*
 * Custom IM attachment with two strings; toJson hands it to CustomAttachParser, which writes the
 * type AlertAttachment with these fields as data.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A notice from the server shown as a card in the chat: a title and a line under it.
 */
public class AlertAttachment implements MsgAttachment {
    public String title;
    public String subTitle;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
