/*
 * Pairs a User with its tag string; isNeedDelete defaults to false.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A recommended user of the nearby header with its tag; isNeedDelete marks a row to drop.
 */
public class HotUserBean {
    public User user;
    public String tag;
    public boolean isNeedDelete;
}
