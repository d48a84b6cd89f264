/*
 * Holds a pre-order reply; maxRegistered is a plain string, so its JSON needs a second parse
 * before use.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A Google Play pre-order; ext.maxRegistered holds the purchase parameters as JSON.
 */
public class GoogleOrderBean {
    public String pre_order_no;
    public String ordeNo;
    public Ext ext;

    public static class Ext {
        public String maxRegistered;
    }
}
