// Stand-in for NetEase IM's AVChatCalleeAckEvent (com.netease.nimlib, not served): the callee's answer.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

public class AVChatCalleeAckEvent extends AVChatCommonEvent {
    public AVChatCalleeAckEvent(AVChatEventType event, String account, long chatId) {
        super(event, account, chatId);
    }
}
