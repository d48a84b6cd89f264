// Stand-in for NetEase IM's NIMPushClient (com.netease.nimlib, not served): the phone makers' push services (Huawei,
// Xiaomi, FCM ...) can't be had here, so no push arrives by itself; a tap on one is handed in by the caller, and goes
// where the SDK sends it: the app's handler, then, unless the handler took it, the notification entrance.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NimServer;

import java.util.Map;

public final class NIMPushClient {
    static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler messageHandler) {
        handler = messageHandler;
    }

    /** The user taps a pushed notification that carries this payload. */
    public static void notificationClicked(Context context, Map<String, String> payload) {
        if (handler != null && handler.onNotificationClicked(context, payload)) return;
        context.startActivity(new Intent(context, NimServer.options.statusBarNotificationConfig.notificationEntrance)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
