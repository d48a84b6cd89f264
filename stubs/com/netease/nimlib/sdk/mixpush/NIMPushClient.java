// Stand-in for NetEase IM's NIMPushClient (com.netease.nimlib, not served): the phone makers' push services (Huawei,
// Xiaomi, FCM ...) can't be had here, so no push arrives; the app's handler is only kept.
package com.netease.nimlib.sdk.mixpush;

public final class NIMPushClient {
    static MixPushMessageHandler handler;

    public static void registerMixPushMessageHandler(MixPushMessageHandler messageHandler) {
        handler = messageHandler;
    }
}
