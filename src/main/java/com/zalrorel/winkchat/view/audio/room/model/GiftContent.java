/*
 * Holds a gift row's sender, recipient, gift and count for display.
 */
package com.zalrorel.winkchat.view.audio.room.model;

import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.Video;

/**
 * A gift row: who sent which gift how many times to whom (or to everyone). selectedUserId is set
 * when the recipient's name is tapped.
 */
public class GiftContent extends MessageContent {
    public String fromName;
    public String fromId;
    public String toName;
    public UserInfo to;
    /**
     * When true the row stands for a gift to every member, rather than to the single to or toName.
     */
    public boolean isAllMember;
    public String giftName;
    public int giftNum;
    public Video giftImg;
    public String selectedUserId;
}
