// Stand-in for NetEase IM's MsgServiceObserve (com.netease.nimlib, not served): the observers of an account's
// incoming messages, message states, recent contacts, revocations and custom notifications.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

public class MsgServiceObserve {
    static final NimServer.Observers<Observer<List<IMMessage>>> receive = new NimServer.Observers<>();
    static final NimServer.Observers<Observer<IMMessage>> status = new NimServer.Observers<>();
    static final NimServer.Observers<Observer<List<RecentContact>>> recent = new NimServer.Observers<>();
    static final NimServer.Observers<Observer<RevokeMsgNotification>> revoke = new NimServer.Observers<>();
    public static final NimServer.Observers<Observer<CustomNotification>> customNotification = new NimServer.Observers<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receive.observe(observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        status.observe(observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recent.observe(observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        revoke.observe(observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        customNotification.observe(observer, register);
    }
}
