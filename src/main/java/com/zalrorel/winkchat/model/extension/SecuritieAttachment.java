/*
 * coin and expired_at default to 0 until set. toJson ignores send and delegates to
 * CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A coin coupon: its coins and when it expires, in seconds.
 */
public class SecuritieAttachment implements MsgAttachment {
    public int coin;
    public long expired_at;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
