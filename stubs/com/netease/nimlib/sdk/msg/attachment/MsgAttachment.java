// Stand-in for NetEase IM's MsgAttachment (com.netease.nimlib, not served): what a message carries besides text;
// custom ones travel as their JSON.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
