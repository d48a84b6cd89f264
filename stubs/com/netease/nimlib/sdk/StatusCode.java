// Stand-in for NetEase IM's StatusCode (com.netease.nimlib, not served): the login state.
package com.netease.nimlib.sdk;

public enum StatusCode {
    /**
     * Three of the SDK's states only; others, such as CONNECTING, are never given here.
     */
    UNLOGIN(1), LOGINED(6), KICKOUT(7);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }

    public boolean wontAutoLoginForever() {
        return this == KICKOUT;
    }
}
