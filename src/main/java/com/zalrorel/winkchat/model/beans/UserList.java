/*
 * Wraps a user list reply; result holds the User entries.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * Reply listing users.
 */
public class UserList {
    public List<User> result;
}
