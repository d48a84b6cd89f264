// Stand-in for NetEase IM's AVChatNotifyOption (com.netease.nimlib, not served): what the caller sends along.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    /** handed to the callee as the call's extra */
    public String extendMessage;
    public boolean forceKeepCalling;
}
