/*
 * Plain data holder with a user, an integer id and created_at.
 */
package com.zalrorel.winkchat.module.nearby.apply;

import com.zalrorel.winkchat.model.beans.User;

public class LikeBean {
    public User user;
    public int id;
    public int created_at;
}
