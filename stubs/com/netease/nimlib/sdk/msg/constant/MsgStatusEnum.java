// Stand-in for NetEase IM's MsgStatusEnum (com.netease.nimlib, not served): a message's sending state.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail
}
