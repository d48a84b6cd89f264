/*
 * Four plain values as sent; redpacket_id is an id, not a count.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * What came in while the user was away: gifts, likes and feed likes, and a red packet to open.
 */
public class OffMessageCountBean {
    public int gifts;
    public int likes;
    public int moment_likes;
    public long redpacket_id;
}
