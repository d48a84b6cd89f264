// Stand-in for NetEase IM's FriendService (com.netease.nimlib, not served): friends and black lists in each
// account's box of the in-memory NimServer. A friend request reaches the other account as a system message; its
// answer makes the two friends or not and goes back the same way. Entries of the black list come from the app's
// server (NimServer.setBlocked).
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;

public class FriendService {
    public AbortableFuture<Void> addFriend(AddFriendData data) {
        String from = NimServer.account();
        if (from == null) return AbortableFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
        AddFriendNotify notify = new AddFriendNotify(from, AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST, data.getMsg());
        SystemMessageService.deliver(data.getAccount(), new SystemMessage(from, data.getMsg(), notify));
        return AbortableFuture.of(null);
    }

    public synchronized AbortableFuture<Void> ackAddFriendRequest(String account, boolean agree) {
        String me = NimServer.account();
        if (me == null) return AbortableFuture.failed(ResponseCode.RES_EUNAUTHORIZED);
        if (agree) {
            NimServer.box(me).friends.add(account);
            NimServer.box(account).friends.add(me);
        }
        AddFriendNotify notify = new AddFriendNotify(me, agree ? AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND
                : AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND, null);
        SystemMessageService.deliver(account, new SystemMessage(me, null, notify));
        return AbortableFuture.of(null);
    }

    public synchronized List<String> getFriendAccounts() {
        return new ArrayList<>(NimServer.box(NimServer.account()).friends);
    }

    public synchronized List<String> getBlackList() {
        return new ArrayList<>(NimServer.box(NimServer.account()).black);
    }

    public synchronized boolean isInBlackList(String account) {
        return NimServer.box(NimServer.account()).black.contains(account);
    }

    public synchronized AbortableFuture<Void> removeFromBlackList(String account) {
        NimServer.box(NimServer.account()).black.remove(account);
        return AbortableFuture.of(null);
    }
}
