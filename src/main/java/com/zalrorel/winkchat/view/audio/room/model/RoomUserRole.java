/*
 * Pairs a user with a role code from the room's role list.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.UserInfo;

/**
 * A user's role in the room: 3 is a host, 4 is muted, lower values have no role.
 */
public class RoomUserRole {
    public int role;
    public UserInfo user;
}
