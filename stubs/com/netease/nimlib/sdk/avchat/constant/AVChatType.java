// Stand-in for NetEase IM's AVChatType (com.netease.nimlib, not served): the kind of call.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    UNKNOWN, AUDIO, VIDEO
}
