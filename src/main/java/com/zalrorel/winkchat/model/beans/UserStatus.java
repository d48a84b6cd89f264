/*
 * Pairs a user id string with a boolean online flag.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Whether user_id is online.
 */
public class UserStatus {
    public String user_id;
    public boolean isOnline;
}
