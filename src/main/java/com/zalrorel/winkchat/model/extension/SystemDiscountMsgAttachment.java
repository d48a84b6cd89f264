/*
 * All four strings are public and null until set, and url is kept as given. toJson ignores send
 * and passes the object to CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A promotion from the system: title, text, picture, and the page it opens.
 */
public class SystemDiscountMsgAttachment implements MsgAttachment {
    public String title;
    public String content;
    public String photo;
    public String url;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
