// Stand-in for NetEase IM's AVChatAttachment (com.netease.nimlib, not served): the record of a call that is put in
// the callers' history when it ends.
package com.netease.nimlib.sdk.avchat.model;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class AVChatAttachment implements MsgAttachment {
    private final AVChatType type;
    private final AVChatRecordState state;
    /** in seconds */
    private final long duration;

    public AVChatAttachment(AVChatType type, AVChatRecordState state, long duration) {
        this.type = type;
        this.state = state;
        this.duration = duration;
    }

    public AVChatType getType() {
        return type;
    }

    public AVChatRecordState getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toJson(boolean send) {
        return JSON.toJSONString(this);
    }
}
