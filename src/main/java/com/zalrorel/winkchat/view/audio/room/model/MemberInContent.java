/*
 * An entry row naming the user who joined and whether they are a guest.
 */
package com.zalrorel.winkchat.view.audio.room.model;

public class MemberInContent extends MessageContent {
    public String userId;
    public String nickName;
    public boolean isGuest;
}
