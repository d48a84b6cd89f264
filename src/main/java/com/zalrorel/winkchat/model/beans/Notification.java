/*
 * Plain holder with id, scene and from_id as sent; userInfo stays null until joined.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A like or comment notification; scene tells what it is about (1 a moment, 3 a feed), and
 * userInfo is joined in from the page's users by from_id.
 */
public class Notification {
    public long id;
    public int scene;
    public String from_id;
    public UserInfo userInfo;
}
