/*
 * Plain holder read through DonatedCallback.getResult; getCoin returns coin unchanged.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Result of a gift donation: the coin balance left and the gift given.
 */
public class GiftDonateResult {
    public int coin;
    public int gift_id;

    public int getCoin() {
        return coin;
    }
}
