/*
 * Holds the blocked contact's id and user data as public fields.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A blocked contact.
 */
public class ContactBlocked {
    public String id;
    public UserInfoBean.ResultBean user;
}
