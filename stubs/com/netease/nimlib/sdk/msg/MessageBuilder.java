// Stand-in for NetEase IM's MessageBuilder (com.netease.nimlib, not served): new messages from the account logged
// in, stamped with the time they are made.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public final class MessageBuilder {
    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content) {
        IMMessage message = new IMMessage(sessionId, type, msgType);
        message.setFromAccount(NimServer.account());
        message.setContent(content);
        return message;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return create(sessionId, type, MsgTypeEnum.text, text);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.image, null);
        message.setAttachment(new ImageAttachment(file.getAbsolutePath()));
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content,
                                                MsgAttachment attachment) {
        IMMessage message = create(sessionId, type, MsgTypeEnum.custom, content);
        message.setAttachment(attachment);
        return message;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return create(sessionId, type, MsgTypeEnum.tip, null);
    }

    /** An anchor for history queries: no message, only a session and a time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        IMMessage message = new IMMessage(sessionId, type, MsgTypeEnum.text);
        message.setTime(time);
        return message;
    }
}
