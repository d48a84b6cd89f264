// Stand-in for NetEase IM's SessionTypeEnum (com.netease.nimlib, not served): 1:1 sessions and chat rooms.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, ChatRoom
}
