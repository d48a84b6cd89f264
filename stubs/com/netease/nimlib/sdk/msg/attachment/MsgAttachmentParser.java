// Stand-in for NetEase IM's MsgAttachmentParser (com.netease.nimlib, not served): turns a custom attachment's JSON
// back into the app's attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
