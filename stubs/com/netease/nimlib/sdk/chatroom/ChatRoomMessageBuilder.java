// Stand-in for NetEase IM's ChatRoomMessageBuilder (com.netease.nimlib, not served): new chat room messages from
// the account logged in.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

public final class ChatRoomMessageBuilder {
    private static ChatRoomMessage create(String roomId, MsgTypeEnum type, String content, MsgAttachment attachment) {
        ChatRoomMessage message = new ChatRoomMessage(roomId, type);
        message.setFromAccount(NimServer.account());
        message.setContent(content);
        message.setAttachment(attachment);
        return message;
    }

    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return create(roomId, MsgTypeEnum.text, text, null);
    }

    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        // The display name becomes the message's content here, while the SDK keeps it as the image
        // attachment's display name.
        return create(roomId, MsgTypeEnum.image, displayName, new ImageAttachment(file.getAbsolutePath()));
    }

    public static ChatRoomMessage createChatRoomCustomMessage(String roomId, MsgAttachment attachment) {
        return create(roomId, MsgTypeEnum.custom, null, attachment);
    }
}
