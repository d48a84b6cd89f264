/*
 * Carries the gift receipt in public fields. toJson ignores send and passes the whole object to
 * CustomAttachParser.toJson, so the JSON is the same for sending and for storing.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A gift received for a moment: the sender, the gift, and the moment with its cover. from_name is filled in
 * by the chat that shows it.
 */
public class GiftReceiptAttachment implements MsgAttachment {
    public String from_id;
    public String from_name;
    public int gift_id;
    public long moment_id;
    public String moment_cover;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
