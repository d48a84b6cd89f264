/*
 * Read-only holder of one OnlineStateCode; the constructor is package-private, so only classes of
 * this package create instances.
 */
package com.zalrorel.winkchat.event;

/**
 * A user's online state as one of their clients published it.
 */
public class OnlineState {
    private final OnlineStateCode onlineState;

    OnlineState(OnlineStateCode onlineState) {
        this.onlineState = onlineState;
    }

    public OnlineStateCode getOnlineState() {
        return onlineState;
    }
}
