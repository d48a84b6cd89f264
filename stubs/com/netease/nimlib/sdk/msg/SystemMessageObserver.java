// Stand-in for NetEase IM's SystemMessageObserver (com.netease.nimlib, not served): the observers of an account's
// system messages (friend requests and their answers) and of their unread count.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public class SystemMessageObserver {
    static final NimServer.Observers<Observer<Integer>> unreadCount = new NimServer.Observers<>();
    static final NimServer.Observers<Observer<SystemMessage>> receive = new NimServer.Observers<>();

    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        unreadCount.observe(observer, register);
    }

    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        receive.observe(observer, register);
    }
}
