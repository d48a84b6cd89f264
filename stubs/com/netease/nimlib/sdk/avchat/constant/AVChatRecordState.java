// Stand-in for NetEase IM's AVChatRecordState (com.netease.nimlib, not served): how a recorded call ended; the
// record is made for calls that were connected.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatRecordState {
    /**
     * Only Success here; NetEase IM's enum also has Missed, Rejected and Canceled.
     */
    Success
}
