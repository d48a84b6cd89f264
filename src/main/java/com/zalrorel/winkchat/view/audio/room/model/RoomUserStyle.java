/*
 * Seven roles the current user can hold; isManager is true only for OWNER, HOST and SUPER_ADMIN.
 */
package com.zalrorel.winkchat.view.audio.room.model;

/**
 * The current user's role in the room. Owner, host and super admin manage the room.
 */
public enum RoomUserStyle {
    OWNER, HOST, SUPER_ADMIN, NORMAL, MUTE, GUEST, VISITOR;

    public boolean isManager() {
        return this == OWNER || this == HOST || this == SUPER_ADMIN;
    }
}
