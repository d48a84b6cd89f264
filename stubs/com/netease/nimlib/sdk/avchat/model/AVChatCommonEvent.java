// Stand-in for NetEase IM's AVChatCommonEvent (com.netease.nimlib, not served): what the other side of a call did.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;

public class AVChatCommonEvent {
    private final AVChatEventType event;
    private final String account;
    private final long chatId;

    public AVChatCommonEvent(AVChatEventType event, String account, long chatId) {
        this.event = event;
        this.account = account;
        this.chatId = chatId;
    }

    public AVChatEventType getEvent() {
        return event;
    }

    public String getAccount() {
        return account;
    }

    public long getChatId() {
        return chatId;
    }
}
