// Stand-in for NetEase IM's AVChatEventType (com.netease.nimlib, not served): the callee's answer to a call, and
// the peer's hanging up.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatEventType {
    /**
     * NetEase IM's AVChatEventType has many more values than these four.
     */
    CALLEE_ACK_AGREE, CALLEE_ACK_REJECT, CALLEE_ACK_BUSY, PEER_HANG_UP
}
