// Stand-in for NetEase IM's SystemMessage (com.netease.nimlib, not served): a friend request or its answer.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.friend.model.AddFriendNotify;

import java.util.concurrent.atomic.AtomicLong;

public class SystemMessage {
    private static final AtomicLong ids = new AtomicLong();
    private final long messageId = ids.incrementAndGet();
    private final String fromAccount;
    private final String content;
    private final AddFriendNotify attachObject;
    private final long time = System.currentTimeMillis();

    public SystemMessage(String fromAccount, String content, AddFriendNotify attachObject) {
        this.fromAccount = fromAccount;
        this.content = content;
        this.attachObject = attachObject;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    /**
     * Typed as AddFriendNotify here, whereas NetEase IM's getAttachObject returns Object, which
     * callers cast.
     */
    public AddFriendNotify getAttachObject() {
        return attachObject;
    }

    public long getTime() {
        return time;
    }
}
