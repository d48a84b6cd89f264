package com.zalrorel.winkchat.model.beans;

/**
 * A lucky bag hit in a room: who sent it, which bag, and the hit count of the combo hit_id.
 */
public class FudaiEventBean {
    public User from;
    public int fudai_id;
    public String hit_id;
    public int hits;
}
