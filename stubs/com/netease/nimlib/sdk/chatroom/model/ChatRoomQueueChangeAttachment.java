// Stand-in for NetEase IM's ChatRoomQueueChangeAttachment (com.netease.nimlib, not served): the chat room
// notification of a change to the room's mute list.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.List;
import java.util.Map;

public class ChatRoomQueueChangeAttachment extends ChatRoomNotificationAttachment {
    public ChatRoomQueueChangeAttachment(NotificationType type, List<String> targets, List<String> targetNicks,
                                         Map<String, Object> extension) {
        super(type, targets, targetNicks, extension);
    }
}
