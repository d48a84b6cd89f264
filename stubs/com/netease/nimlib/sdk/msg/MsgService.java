// Stand-in for NetEase IM's MsgService (com.netease.nimlib, not served): 1:1 messages between accounts, kept in
// each account's box of the in-memory NimServer. A sent message is stored for its sender and, as an incoming
// copy (custom attachments rebuilt from their JSON by the app's parser), for its receiver, whose unread count
// grows unless the session is the one being chatted in; each side's observers are told. Queries answer copies,
// so a change to a message is kept only through updateIMMessage, as with the SDK's database.
package com.netease.nimlib.sdk.msg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageFilter;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";
    /** the chatting account while the session list is shown */
    static final String MSG_CHATTING_ACCOUNT_ALL = "all";
    static final long REVOKE_MS = 2 * 60 * 1000;

    private static NimServer.Box box() {
        return NimServer.box(NimServer.account());
    }

    public synchronized AbortableFuture<Void> sendMessage(IMMessage message, boolean resend) {
        int code = send(NimServer.account(), message);
        return code == ResponseCode.RES_SUCCESS ? AbortableFuture.of(null) : AbortableFuture.failed(code);
    }

    /** Sends the message from this account (the app's server sends as its own accounts). */
    public synchronized int send(String from, IMMessage message) {
        String to = message.getSessionId();
        message.setFromAccount(from);
        NimUserInfo user = NimServer.users.get(from);
        message.setFromNick(user == null ? null : user.getName());
        message.setDirect(MsgDirectionEnum.Out);
        int code = from == null ? ResponseCode.RES_EUNAUTHORIZED
                : NimServer.box(to).black.contains(from) ? ResponseCode.RES_IN_BLACK_LIST : ResponseCode.RES_SUCCESS;
        boolean sent = code == ResponseCode.RES_SUCCESS;
        message.setStatus(sent ? MsgStatusEnum.success : MsgStatusEnum.fail);
        if (message.getAttachment() instanceof ImageAttachment) {
            message.setAttachStatus(sent ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        }
        if (from == null) return code;
        store(from, message);
        MsgServiceObserve.status.notify(from, o -> o.onEvent(message));
        if (sent) {
            IMMessage in = message.copy();
            in.setSessionId(from);
            in.setDirect(MsgDirectionEnum.In);
            in.setLocalExtension(null);
            if (in.getMsgType() == MsgTypeEnum.custom && NimServer.parser != null) {
                in.setAttachment(NimServer.parser.parse(message.getAttachment().toJson(true)));
            }
            receive(to, in);
        }
        return code;
    }

    /** Takes in a message for this account, counts it unread and tells the account's observers. */
    synchronized void receive(String to, IMMessage message) {
        IMMessageFilter filter = NimServer.filter;
        if (filter != null && filter.shouldIgnore(message)) return;
        NimServer.Box box = NimServer.box(to);
        String session = message.getSessionId();
        boolean counts = message.getConfig() == null || message.getConfig().enableUnreadCount;
        if (counts && !session.equals(box.chatting)) box.unread.merge(session, 1, Integer::sum);
        store(to, message);
        List<IMMessage> list = new ArrayList<>(Collections.singletonList(message.copy()));
        MsgServiceObserve.receive.notify(to, o -> o.onEvent(list));
        if (NimServer.notification && Objects.equals(to, NimServer.account()) && !session.equals(box.chatting)
                && !MSG_CHATTING_ACCOUNT_ALL.equals(box.chatting)) {
            showNotification(message);
        }
    }

    private void store(String account, IMMessage message) {
        NimServer.Box box = NimServer.box(account);
        remove(box, message.getUuid());
        box.messages.add(message.copy());
        box.hidden.remove(message.getSessionId());
        notifyRecent(account, message.getSessionId());
    }

    private static IMMessage remove(NimServer.Box box, String uuid) {
        for (Iterator<IMMessage> it = box.messages.iterator(); it.hasNext(); ) {
            IMMessage m = it.next();
            if (m.getUuid().equals(uuid)) {
                it.remove();
                return m;
            }
        }
        return null;
    }

    private void notifyRecent(String account, String session) {
        RecentContact recent = recent(NimServer.box(account), session);
        if (recent == null) return;
        List<RecentContact> list = Collections.singletonList(recent);
        MsgServiceObserve.recent.notify(account, o -> o.onEvent(list));
    }

    private static RecentContact recent(NimServer.Box box, String session) {
        IMMessage last = null;
        for (IMMessage m : box.messages) {
            if (m.getSessionId().equals(session) && (last == null || m.getTime() >= last.getTime())) last = m;
        }
        return last == null ? null : new RecentContact(last.copy(), box.unread.getOrDefault(session, 0));
    }

    private static void showNotification(IMMessage message) {
        StatusBarNotificationConfig config = NimServer.options == null ? null : NimServer.options.statusBarNotificationConfig;
        Context context = NimServer.context;
        if (config == null || config.notificationEntrance == null || context == null) return;
        String from = message.getFromAccount();
        String title = NimServer.options.userInfoProvider == null ? from
                : NimServer.options.userInfoProvider.getDisplayNameForMessageNotifier(from, from, SessionTypeEnum.P2P);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("nim", "IM", NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, config.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(from.hashCode(), new Notification.Builder(context, "nim")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public synchronized void saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        String account = NimServer.account();
        if (message.getFromAccount() == null) message.setFromAccount(account);
        message.setDirect(Objects.equals(message.getFromAccount(), account) ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        message.setTime(time);
        if (notify) receive(account, message);
        else store(account, message);
    }

    public synchronized void insertLocalMessage(IMMessage message, String fromAccount) {
        message.setFromAccount(fromAccount);
        message.setDirect(MsgDirectionEnum.In);
        store(NimServer.account(), message);
    }

    public synchronized void updateIMMessage(IMMessage message) {
        NimServer.Box box = box();
        for (int i = 0; i < box.messages.size(); i++) {
            if (box.messages.get(i).getUuid().equals(message.getUuid())) box.messages.set(i, message.copy());
        }
    }

    public synchronized AbortableFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                            int limit, boolean asc) {
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : box().messages) {
            if (!m.getSessionId().equals(anchor.getSessionId()) || m.getUuid().equals(anchor.getUuid())) continue;
            if (old ? m.getTime() <= anchor.getTime() : m.getTime() >= anchor.getTime()) list.add(m.copy());
        }
        list.sort(Comparator.comparingLong(IMMessage::getTime));
        int size = list.size();
        list = new ArrayList<>(old ? list.subList(Math.max(0, size - limit), size) : list.subList(0, Math.min(limit, size)));
        if (!asc) Collections.reverse(list);
        return AbortableFuture.of(list);
    }

    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage m : box().messages) {
            if (uuids.contains(m.getUuid())) list.add(m.copy());
        }
        return list;
    }

    public synchronized IMMessage queryLastMessage(String account, SessionTypeEnum type) {
        RecentContact recent = recent(box(), account);
        return recent == null ? null : queryMessageListByUuidBlock(Collections.singletonList(recent.getRecentMessageId())).get(0);
    }

    public AbortableFuture<List<RecentContact>> queryRecentContacts() {
        return AbortableFuture.of(queryRecentContactsBlock());
    }

    /** The sessions with messages, newest first, less the ones taken off the list. */
    public synchronized List<RecentContact> queryRecentContactsBlock() {
        NimServer.Box box = box();
        Map<String, RecentContact> sessions = new LinkedHashMap<>();
        for (IMMessage m : box.messages) {
            if (!box.hidden.contains(m.getSessionId())) sessions.put(m.getSessionId(), recent(box, m.getSessionId()));
        }
        List<RecentContact> list = new ArrayList<>(sessions.values());
        list.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    public synchronized void deleteRecentContact(RecentContact recent) {
        deleteRoamingRecentContact(recent.getContactId(), recent.getSessionType());
    }

    public synchronized void deleteRoamingRecentContact(String account, SessionTypeEnum type) {
        box().hidden.add(account);
        box().unread.remove(account);
    }

    public synchronized void clearChattingHistory(String account, SessionTypeEnum type) {
        box().messages.removeIf(m -> m.getSessionId().equals(account));
        box().unread.remove(account);
    }

    public synchronized void deleteChattingHistory(IMMessage message) {
        remove(box(), message.getUuid());
    }

    public synchronized void clearUnreadCount(String account, SessionTypeEnum type) {
        if (box().unread.remove(account) != null) notifyRecent(NimServer.account(), account);
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (int n : box().unread.values()) total += n;
        return total;
    }

    /** The session on screen, whose messages are read (its unread count cleared) as they come; MSG_CHATTING_ACCOUNT_NONE for none. */
    public synchronized void setChattingAccount(String account, SessionTypeEnum type) {
        box().chatting = account;
        clearUnreadCount(account, type);
    }

    /** Takes a message back from both sides within two minutes of its sending; the receiver's observers are told. */
    public synchronized AbortableFuture<Void> revokeMessage(IMMessage message) {
        if (System.currentTimeMillis() - message.getTime() > REVOKE_MS) return AbortableFuture.failed(ResponseCode.RES_OVERDUE);
        String from = NimServer.account();
        String to = message.getSessionId();
        remove(box(), message.getUuid());
        IMMessage theirs = remove(NimServer.box(to), message.getUuid());
        if (theirs != null) {
            RevokeMsgNotification notification = new RevokeMsgNotification(theirs, from);
            MsgServiceObserve.revoke.notify(to, o -> o.onEvent(notification));
            notifyRecent(to, from);
        }
        return AbortableFuture.of(null);
    }

    /** The file of an image message is wherever its sender had it: here when that file still is. */
    public synchronized AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        boolean here = message.getAttachment() instanceof ImageAttachment
                && new File(((ImageAttachment) message.getAttachment()).getPath()).exists();
        message.setAttachStatus(here ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        updateIMMessage(message);
        return here ? AbortableFuture.of(null) : AbortableFuture.failed(ResponseCode.RES_ENONEXIST);
    }

    /** Read receipts go to the sender's receipt observers, which the app doesn't register. */
    public void sendMessageReceipt(String sessionId, IMMessage message) {
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimServer.parser = parser;
    }

    public void registerIMMessageFilter(IMMessageFilter filter) {
        NimServer.filter = filter;
    }
}
