/*
 * Wraps one ChatRoomBean from the chat room package, with nothing added.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;

public class RecommendRoom {
    public ChatRoomBean room;
}
