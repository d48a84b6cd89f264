// Stands in for the ByteDance ad SDK's entry point. There is no ad service here: init sets nothing up and no ad
// is ever served.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    public static void init(Context context, TTAdConfig config) {
    }
}
