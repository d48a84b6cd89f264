// Stand-in for NetEase IM's MixPushMessageHandler (com.netease.nimlib, not served): what the app does when a phone
// maker's push notification is tapped.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public interface MixPushMessageHandler {
    boolean onNotificationClicked(Context context, Map<String, String> payload);

    boolean cleanMixPushNotifications(int pushType);
}
