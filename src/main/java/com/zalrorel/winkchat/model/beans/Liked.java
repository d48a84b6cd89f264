/*
 * Holds one like: the record id and the User who gave it.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Someone who liked the user.
 */
public class Liked {
    public long id;
    public User user;
}
