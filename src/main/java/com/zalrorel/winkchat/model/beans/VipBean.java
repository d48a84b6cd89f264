/*
 * Holds the VIP flag and the expiry text; isVip returns vip.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The user's VIP state; expired_at is in seconds, as text.
 */
public class VipBean {
    public boolean vip;
    public String expired_at;

    public boolean isVip() {
        return vip;
    }
}
