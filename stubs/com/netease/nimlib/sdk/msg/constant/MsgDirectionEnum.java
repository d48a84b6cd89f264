// Stand-in for NetEase IM's MsgDirectionEnum (com.netease.nimlib, not served): sent or received.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
