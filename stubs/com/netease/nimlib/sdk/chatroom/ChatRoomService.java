// Stand-in for NetEase IM's ChatRoomService (com.netease.nimlib, not served): chat rooms in memory in this process.
// Entering adds the account to the room's members (a closed room answers 404) and tells everyone in the room
// with a ChatRoomMemberIn notification, leaving with ChatRoomMemberExit; a message goes to the other members'
// observers. The app's server sends the manager and mute notifications and closes rooms, which puts everyone
// out (NimServer.notifyRoom, NimServer.closeRoom). Room messages reach the others with the sender's attachment; the
// server's own (its room events) reach everyone in the room (NimServer.sendRoomMessage).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomQueueChangeAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatRoomService {
    /** room id to its members, each with the data it entered with */
    private static final Map<String, Map<String, EnterChatRoomData>> rooms = new HashMap<>();
    private static final Set<String> closed = new HashSet<>();

    /**
     * Answers with the EnterChatRoomData that was passed in, whereas NetEase IM's enterChatRoom
     * answers with an EnterChatRoomResultData.
     */
    public AbortableFuture<EnterChatRoomData> enterChatRoom(EnterChatRoomData data) {
        String account = NimServer.account();
        if (account == null) return AbortableFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
        synchronized (ChatRoomService.class) {
            if (closed.contains(data.getRoomId())) return AbortableFuture.failed(ResponseCode.RES_ENONEXIST);
            rooms.computeIfAbsent(data.getRoomId(), k -> new LinkedHashMap<>()).put(account, data);
        }
        notifyRoom(data.getRoomId(), NotificationType.ChatRoomMemberIn, Collections.singletonList(account),
                Collections.singletonList(data.getNick()), data.getExtension());
        return AbortableFuture.of(data);
    }

    public void exitChatRoom(String roomId) {
        leave(roomId, NimServer.account());
    }

    /**
     * resend is ignored here, so a resent message goes out like a new one; in NetEase IM, true
     * marks the message as a resend of one that failed.
     */
    public AbortableFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        String from = NimServer.account();
        List<String> to;
        synchronized (ChatRoomService.class) {
            Map<String, EnterChatRoomData> members = rooms.get(message.getSessionId());
            if (from == null || members == null || !members.containsKey(from)) {
                message.setStatus(MsgStatusEnum.fail);
                return AbortableFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
            }
            message.setFromAccount(from);
            message.setFromNick(members.get(from).getNick());
            to = new ArrayList<>(members.keySet());
        }
        message.setStatus(MsgStatusEnum.success);
        to.remove(from);
        deliver(to, message);
        return AbortableFuture.of(null);
    }

    private static void deliver(List<String> to, ChatRoomMessage message) {
        ChatRoomMessage in = message.copy();
        in.setDirect(MsgDirectionEnum.In);
        in.setLocalExtension(null);
        List<ChatRoomMessage> list = Collections.singletonList(in);
        for (String account : to) ChatRoomServiceObserver.receive.notify(account, o -> o.onEvent(list));
    }

    public static void notifyRoom(String roomId, NotificationType type, List<String> targets, List<String> nicks,
                                  Map<String, Object> extension) {
        boolean mute = type == NotificationType.ChatRoomMemberMuteAdd || type == NotificationType.ChatRoomMemberMuteRemove;
        ChatRoomMessage message = new ChatRoomMessage(roomId, MsgTypeEnum.notification);
        message.setAttachment(mute ? new ChatRoomQueueChangeAttachment(type, targets, nicks, extension)
                : new ChatRoomNotificationAttachment(type, targets, nicks, extension));
        message.setStatus(MsgStatusEnum.success);
        List<String> to;
        synchronized (ChatRoomService.class) {
            to = new ArrayList<>(rooms.getOrDefault(roomId, Collections.emptyMap()).keySet());
        }
        deliver(to, message);
    }

    /** A custom message of the app's server (no sender account) to everyone in the room. */
    public static void serverMessage(String roomId, MsgAttachment attachment) {
        ChatRoomMessage message = new ChatRoomMessage(roomId, MsgTypeEnum.custom);
        message.setAttachment(attachment);
        message.setStatus(MsgStatusEnum.success);
        List<String> to;
        synchronized (ChatRoomService.class) {
            to = new ArrayList<>(rooms.getOrDefault(roomId, Collections.emptyMap()).keySet());
        }
        deliver(to, message);
    }

    private static void leave(String roomId, String account) {
        EnterChatRoomData data;
        synchronized (ChatRoomService.class) {
            Map<String, EnterChatRoomData> members = rooms.get(roomId);
            data = members == null ? null : members.remove(account);
        }
        if (data != null) {
            notifyRoom(roomId, NotificationType.ChatRoomMemberExit, Collections.singletonList(account),
                    Collections.singletonList(data.getNick()), data.getExtension());
        }
    }

    /** Takes the account out of every room it is in (at logout). */
    public static void leaveAll(String account) {
        List<String> ids;
        synchronized (ChatRoomService.class) {
            ids = new ArrayList<>(rooms.keySet());
        }
        for (String roomId : ids) leave(roomId, account);
    }

    public static void close(String roomId) {
        Map<String, EnterChatRoomData> members;
        synchronized (ChatRoomService.class) {
            closed.add(roomId);
            members = rooms.remove(roomId);
        }
        if (members == null) return;
        ChatRoomKickOutEvent event = new ChatRoomKickOutEvent(roomId);
        for (String account : members.keySet()) ChatRoomServiceObserver.kickOut.notify(account, o -> o.onEvent(event));
    }
}
