/*
 * Holds data and users as two lists, matched through each notification's from_id.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A page of notifications with the users who sent them.
 */
public class NotificationSlice {
    public List<Notification> data;
    public List<UserInfo> users;
}
