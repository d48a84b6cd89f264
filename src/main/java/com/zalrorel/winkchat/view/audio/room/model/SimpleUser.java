/*
 * A lightweight user for the host and mute lists, compared by id alone.
 */
package com.zalrorel.winkchat.view.audio.room.model;

/**
 * A user of the room's host and mute lists. Two users are equal when their ids are.
 */
public class SimpleUser {
    public String id;
    public String name;
    public String avatar;
    public int age;
    public boolean gender;
    public int vipLevel;
    public boolean isVip;

    public SimpleUser() {
    }

    public SimpleUser(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id counts, so two objects with one id but different names are one entry in sets
        // and in contains checks.
        return obj instanceof SimpleUser && id != null && id.equals(((SimpleUser) obj).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so it agrees with equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
