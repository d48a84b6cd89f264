// Stand-in for NetEase IM's NIMClient (com.netease.nimlib, not served): the SDK's entry, over the in-memory
// NimServer of this stand-in.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public final class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** What syncRequest answers: the request's code and data. */
    public static final class RequestResult<T> {
        public final int code;
        public final T data;

        RequestResult(int code, T data) {
            this.code = code;
            this.data = data;
        }
    }

    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimServer.context = context.getApplicationContext();
        NimServer.options = options;
        if (info != null) getService(AuthService.class).login(info);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> service) {
        Object instance = services.get(service);
        if (instance == null) {
            try {
                instance = service.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(service.getName(), e);
            }
            services.put(service, instance);
        }
        return (T) instance;
    }

    public static StatusCode getStatus() {
        // Only UNLOGIN or LOGINED here; the SDK also reports states such as CONNECTING, LOGINING
        // and KICKOUT.
        return NimServer.account() == null ? StatusCode.UNLOGIN : StatusCode.LOGINED;
    }

    public static <T> RequestResult<T> syncRequest(AbortableFuture<T> future) {
        return new RequestResult<>(future.code, future.result);
    }

    public static void toggleNotification(boolean on) {
        NimServer.notification = on;
    }
}
