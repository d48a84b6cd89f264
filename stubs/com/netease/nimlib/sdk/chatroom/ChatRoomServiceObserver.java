// Stand-in for NetEase IM's ChatRoomServiceObserver (com.netease.nimlib, not served): the observers of the
// messages and notifications of the rooms an account is in, and of its being put out of one.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public class ChatRoomServiceObserver {
    static final NimServer.Observers<Observer<List<ChatRoomMessage>>> receive = new NimServer.Observers<>();
    static final NimServer.Observers<Observer<ChatRoomKickOutEvent>> kickOut = new NimServer.Observers<>();

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        receive.observe(observer, register);
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        kickOut.observe(observer, register);
    }
}
