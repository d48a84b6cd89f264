/*
 * Wraps one User, and only user.id takes part in equals and hashCode.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.Objects;

/**
 * IM push "follow.got": user started to follow the current user. Two pushes of the same user
 * are equal, so the cached list holds each follower once.
 */
public class PushUserBean {
    public User user;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PushUserBean)) {
            return false;
        }
        User other = ((PushUserBean) o).user;
        // Equal when both users are null, or when both are set with equal ids; a null and a set
        // user differ, and two users with null ids count as equal.
        return user == null ? other == null : other != null && Objects.equals(user.id, other.id);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null user or a null id hashes to 0.
        return user == null ? 0 : Objects.hashCode(user.id);
    }
}
