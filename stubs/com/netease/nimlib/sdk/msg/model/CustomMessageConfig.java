// Stand-in for NetEase IM's CustomMessageConfig (com.netease.nimlib, not served): whether a message counts as
// unread for its receiver.
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {
    public boolean enableUnreadCount = true;
}
