// Stand-in for NetEase IM's SystemMessageService (com.netease.nimlib, not served): an account's system messages,
// kept in its box of the in-memory NimServer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public class SystemMessageService {
    /** Hands a system message to its account and tells its observers, with the new unread count. */
    public static synchronized void deliver(String to, SystemMessage message) {
        NimServer.box(to).systemMessages.add(message);
        SystemMessageObserver.receive.notify(to, o -> o.onEvent(message));
        notifyUnread(to);
    }

    private static void notifyUnread(String account) {
        int count = NimServer.box(account).systemMessages.size();
        SystemMessageObserver.unreadCount.notify(account, o -> o.onEvent(count));
    }

    public void deleteSystemMessage(long messageId) {
        String account = NimServer.account();
        synchronized (SystemMessageService.class) {
            if (NimServer.box(account).systemMessages.removeIf(m -> m.getMessageId() == messageId) && account != null) {
                notifyUnread(account);
            }
        }
    }
}
