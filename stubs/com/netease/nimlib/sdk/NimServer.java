// Stand-in for NetEase IM's cloud, which the real SDK (com.netease.nimlib, not served at the version the app calls)
// needs and which can't be reached here: the state that every service of this stand-in shares, kept in memory in
// this process. Each account has a box (its history, unread counts, friends, black list and system messages).
// Observers are bound to the account logged in when they were registered (or, registered while none was, to
// whichever is logged in), so what is sent to an account reaches the observers registered while it was logged in;
// they get their events on the main thread, as the SDK's do.
// The static methods at the end are the server's side: what the app's own server does through NetEase's server
// API (user info, black lists, custom messages and notifications, message history, chat room notifications, room
// messages and closing), for the local stand-in servers to call.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class NimServer {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, Box> boxes = new HashMap<>();
    /** the account logged in last, which the services act for; null when none is */
    private static String account;
    /** accounts logged in and not logged out */
    public static final Set<String> online = new HashSet<>();
    public static final Map<String, NimUserInfo> users = new HashMap<>();
    public static Context context;
    public static SDKOptions options;
    public static boolean notification;
    public static MsgAttachmentParser parser;
    public static IMMessageFilter filter;

    /** One account's data. */
    public static final class Box {
        public final List<IMMessage> messages = new ArrayList<>();
        public final Map<String, Integer> unread = new HashMap<>();
        /** sessions taken off the recent contacts until their next message */
        public final Set<String> hidden = new HashSet<>();
        public final Set<String> friends = new LinkedHashSet<>();
        public final Set<String> black = new LinkedHashSet<>();
        public final List<SystemMessage> systemMessages = new ArrayList<>();
        public String chatting;
        public long chatId;
    }

    public static synchronized String account() {
        return account;
    }

    public static synchronized void login(String account) {
        NimServer.account = account;
        if (account != null) online.add(account);
    }

    public static synchronized void logout() {
        online.remove(account);
        account = null;
    }

    public static synchronized Box box(String account) {
        Box box = boxes.get(account);
        if (box == null) boxes.put(account, box = new Box());
        return box;
    }

    public static void post(Runnable r) {
        main.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        main.postDelayed(r, ms);
    }

    /** The observers of one kind of event. */
    public static final class Observers<L> {
        private final Map<L, String> bound = new LinkedHashMap<>();

        public synchronized void observe(L listener, boolean register) {
            if (listener == null) return;
            if (register) bound.put(listener, account() == null ? "" : account());
            else bound.remove(listener);
        }

        /** Hands the event to the observers of this account, each on the main thread. */
        public synchronized void notify(String to, Consumer<L> event) {
            if (to == null) return;
            for (Map.Entry<L, String> e : bound.entrySet()) {
                if (!e.getValue().equals(to) && !(e.getValue().isEmpty() && to.equals(account()))) continue;
                L listener = e.getKey();
                post(() -> {
                    synchronized (this) {
                        if (!bound.containsKey(listener)) return;
                    }
                    event.accept(listener);
                });
            }
        }
    }

    // ---- the server's side ----

    public static synchronized void updateUserInfo(NimUserInfo info) {
        users.put(info.getAccount(), info);
    }

    public static synchronized void setBlocked(String account, String target, boolean blocked) {
        if (blocked) box(account).black.add(target);
        else box(account).black.remove(target);
    }

    /** A message from one of the server's own accounts (or any account) to its session. */
    public static int sendMessage(String from, IMMessage message) {
        return NIMClient.getService(MsgService.class).send(from, message);
    }

    /** A custom message of the app's server (its JSON as the attachment) from one of its accounts to an account. */
    public static int sendCustomMessage(String from, String to, String json) {
        IMMessage message = new IMMessage(to, SessionTypeEnum.P2P, MsgTypeEnum.custom);
        message.setAttachment(send -> json);
        return sendMessage(from, message);
    }

    /** A copy of the account's 1:1 messages, as the server's message history holds them. */
    public static List<IMMessage> history(String account) {
        MsgService service = NIMClient.getService(MsgService.class);
        synchronized (service) {
            return new ArrayList<>(box(account).messages);
        }
    }

    public static void sendCustomNotification(String from, String to, String content) {
        CustomNotification notification = new CustomNotification(to, from, content);
        MsgServiceObserve.customNotification.notify(to, o -> o.onEvent(notification));
    }

    /** A chat room notification (manager or mute changes) to everyone in the room. */
    public static void notifyRoom(String roomId, NotificationType type, List<String> targets, List<String> nicks,
                                  Map<String, Object> extension) {
        ChatRoomService.notifyRoom(roomId, type, targets, nicks, extension);
    }

    /** A custom message of the app's server (its JSON as the attachment) to everyone in the room. */
    public static void sendRoomMessage(String roomId, String json) {
        ChatRoomService.serverMessage(roomId, send -> json);
    }

    /** Closes the chat room: everyone in it is kicked out, and it can't be entered again. */
    public static void closeRoom(String roomId) {
        ChatRoomService.close(roomId);
    }
}
