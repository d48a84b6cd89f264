/*
 * Plain holder of three strings, each kept exactly as sent.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The purchase parameters of a Google Play order.
 */
public class GooglePayBean {
    public String out_trade_no;
    public String coupon_id;
    public String access_token;
}
