/*
 * Holds only the id string of the user who cancelled.
 */
package com.zalrorel.winkchat.model.beans.notification;

/**
 * IM notice "cancelApply": user_id withdrew the mic request.
 */
public class CancelApplyNotificationBean {
    public String user_id;
}
