/*
 * Maps each online state to the integer written into the event config and back again.
 */
package com.zalrorel.winkchat.event;

/**
 * Online states that a user publishes to the IM server, with the value sent in the event config.
 */
public enum OnlineStateCode {
    Online(0), Offline(1);

    private final int value;

    OnlineStateCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over values(); any number without a code, such as the -1 that parseConfig uses
     * as its fallback, gives null.
     */
    static OnlineStateCode getOnlineStateCode(int value) {
        for (OnlineStateCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
