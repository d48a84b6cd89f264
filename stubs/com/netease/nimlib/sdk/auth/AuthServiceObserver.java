// Stand-in for NetEase IM's AuthServiceObserver (com.netease.nimlib, not served): the login state's observers.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceObserver {
    static final NimServer.Observers<Observer<StatusCode>> status = new NimServer.Observers<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        status.observe(observer, register);
    }
}
