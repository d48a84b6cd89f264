/*
 * The fields stay 0 and null until set. toJson ignores send and gives the whole object to
 * CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A red packet to pick up (pick_id), with its text.
 */
public class RedpacketAttachment implements MsgAttachment {
    public long pick_id;
    public String txt;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
