// Stand-in for NetEase IM's MsgTypeEnum (com.netease.nimlib, not served): the kinds of message the app handles.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(0), image(1), notification(5), avchat(7), tip(10), custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
