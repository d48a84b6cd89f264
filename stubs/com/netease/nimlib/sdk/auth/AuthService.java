// Stand-in for NetEase IM's AuthService (com.netease.nimlib, not served). Login takes the account and token the
// app hands in (its server issued them) and refuses only an empty one; the LOGINED state reaches the status
// observers a moment later, once the SDK would have synced.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;

public class AuthService {
    static final long SYNC_MS = 300;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return AbortableFuture.failed(ResponseCode.RES_EUIDPASS);
        }
        String account = info.getAccount();
        NimServer.login(account);
        // Only LOGINED is reported; the SDK's status observers also see states such as CONNECTING
        // and LOGINING on the way.
        NimServer.postDelayed(() -> AuthServiceObserver.status.notify(account, o -> o.onEvent(StatusCode.LOGINED)), SYNC_MS);
        return AbortableFuture.of(info);
    }

    public void logout() {
        String account = NimServer.account();
        if (account == null) return;
        ChatRoomService.leaveAll(account);
        NimServer.logout();
    }
}
