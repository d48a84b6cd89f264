// Stand-in for NetEase IM's UserService (com.netease.nimlib, not served): the user info the app's server gave
// (NimServer.updateUserInfo), kept in the in-memory NimServer.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {
    public NimUserInfo getUserInfo(String account) {
        synchronized (NimServer.class) {
            return NimServer.users.get(account);
        }
    }

    /** The known users among these accounts. */
    public AbortableFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo info = getUserInfo(account);
            if (info != null) list.add(info);
        }
        // No request is made here, whereas NetEase IM's fetchUserInfo asks its server for these
        // accounts.
        return AbortableFuture.of(list);
    }
}
