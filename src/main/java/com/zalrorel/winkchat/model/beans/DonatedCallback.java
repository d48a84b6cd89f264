/*
 * Wraps a donation reply; result is private and reachable only through getResult, while
 * description gives the reason when a donation fails.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply of a gift donation; description holds the failure reason, such as SLOT_LOW.
 */
public class DonatedCallback {
    public String description;
    private GiftDonateResult result;

    public GiftDonateResult getResult() {
        return result;
    }
}
