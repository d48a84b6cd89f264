/*
 * Holds one follow relation: peer_userid names the other user, and isFollowing reduces
 * follow_state to a yes or no.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The follow state between the user and peer_userid.
 */
public class FollowStateBean {
    public String peer_userid;
    public int follow_state;

    public int getFollow_state() {
        return follow_state;
    }

    /**
     * True for states 1 and 2, in which the user follows the peer.
     */
    public boolean isFollowing() {
        // Example: 1 or 2 gives true; 0, 3 or any other value gives false.
        return follow_state == 1 || follow_state == 2;
    }
}
