// Stand-in for NetEase IM's ChatRoomKickOutEvent (com.netease.nimlib, not served): the member was put out of the
// room (here, because the room was closed).
package com.netease.nimlib.sdk.chatroom.model;

public class ChatRoomKickOutEvent {
    /**
     * The event carries only the room id; NetEase IM's ChatRoomKickOutEvent also gives the reason
     * the member was put out.
     */
    private final String roomId;

    public ChatRoomKickOutEvent(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
