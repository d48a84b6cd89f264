/*
 * Plain data holder for one coupon; nothing here checks status or expired_at, so an expiry test
 * must compare seconds with the clock and treat 0 as never.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A coupon adding coin coins to a purchase. status 0 is usable, 2 used up or expired;
 * expired_at is in seconds, 0 for never.
 */
public class CouponBean {
    public int id;
    public int coin;
    public int status;
    public long expired_at;
    public boolean isSelected;
}
