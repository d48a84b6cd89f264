/*
 * Both strings are null until set. toJson ignores send and passes the whole object to
 * CustomAttachParser.toJson.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A message from the system: title and text.
 */
public class SystemMsgAttachment implements MsgAttachment {
    public String title;
    public String content;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
