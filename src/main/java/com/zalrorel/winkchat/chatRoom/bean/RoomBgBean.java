/*
 * Holds one background choice as public fields, with no checks on either.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import com.zalrorel.winkchat.model.beans.Photo;

/**
 * A room background: its picture and name. Without a photo it is the slot for a custom picture.
 */
public class RoomBgBean {
    public String title;
    public Photo photo;
}
