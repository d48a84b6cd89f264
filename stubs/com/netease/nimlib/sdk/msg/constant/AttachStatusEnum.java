// Stand-in for NetEase IM's AttachStatusEnum (com.netease.nimlib, not served): whether a message's file is here.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferred, fail
}
