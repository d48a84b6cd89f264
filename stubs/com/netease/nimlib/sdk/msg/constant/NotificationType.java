// Stand-in for NetEase IM's NotificationType (com.netease.nimlib, not served): the chat room notifications.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    undefined(-1), ChatRoomMemberIn(301), ChatRoomMemberExit(302), ChatRoomMemberMuteAdd(305),
    ChatRoomMemberMuteRemove(306), ChatRoomManagerAdd(307), ChatRoomManagerRemove(308), ChatRoomClose(312);

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Team notification values such as 0 give undefined here, while the SDK has types for them.
     */
    public static NotificationType typeOfValue(int value) {
        for (NotificationType type : values()) {
            if (type.value == value) return type;
        }
        return undefined;
    }
}
