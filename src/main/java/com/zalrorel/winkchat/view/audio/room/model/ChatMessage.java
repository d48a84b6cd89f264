/*
 * Pairs a sender with one typed content for a message list row. The sender and the isSelf flag are
 * set when the row is built; type and content are attached afterwards through setMessage.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.UserInfo;

import java.util.Map;

/**
 * One row of the room's message list: its sender (null for system notices), its type and content,
 * and the level extras the sender's message carried. isSelf marks what this user sent, which the
 * list shows at once instead of queueing it.
 */
public class ChatMessage {
    private UserInfo userInfo;
    /**
     * Fixed at construction, so a row can never change between sent by this user and received.
     */
    private final boolean isSelf;
    private MessageType type;
    private MessageContent content;
    /**
     * Not set by the constructor, so it stays null until a caller assigns it.
     */
    public Map<String, Object> extMap;

    public ChatMessage(UserInfo userInfo, boolean isSelf) {
        this.userInfo = userInfo;
        this.isSelf = isSelf;
    }

    /**
     * Sets type and content together so a row's type always matches the content class it carries.
     */
    public void setMessage(MessageType type, MessageContent content) {
        this.type = type;
        this.content = content;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public MessageType getType() {
        return type;
    }

    public MessageContent getContent() {
        return content;
    }
}
