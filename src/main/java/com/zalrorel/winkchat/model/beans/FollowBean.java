/*
 * Holds one int, follow_state, with no check on which values may arrive.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply of a follow or unfollow: the follow state that now holds.
 */
public class FollowBean {
    public int follow_state;
}
