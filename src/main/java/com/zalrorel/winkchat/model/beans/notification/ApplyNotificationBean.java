/*
 * Mic request notice bean; user is private and is read through getUser.
 */
package com.zalrorel.winkchat.model.beans.notification;

import com.zalrorel.winkchat.model.beans.User;

/**
 * IM notice "apply": user asks to go on a room mic.
 */
public class ApplyNotificationBean {
    private User user;

    public User getUser() {
        return user;
    }
}
