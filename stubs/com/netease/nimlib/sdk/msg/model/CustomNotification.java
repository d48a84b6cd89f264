// Stand-in for NetEase IM's CustomNotification (com.netease.nimlib, not served): a notice that is not a message
// and isn't stored (here, the ones the app's server sends).
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {
    private final String sessionId;
    private final String fromAccount;
    private final String content;
    private final long time = System.currentTimeMillis();

    /**
     * All fields are fixed at construction, whereas NetEase IM's CustomNotification is filled
     * through setters.
     */
    public CustomNotification(String sessionId, String fromAccount, String content) {
        this.sessionId = sessionId;
        this.fromAccount = fromAccount;
        this.content = content;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "CustomNotification{from=" + fromAccount + ", to=" + sessionId + ", content=" + content + "}";
    }
}
