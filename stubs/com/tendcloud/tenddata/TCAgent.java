// Stands in for TalkingData's TCAgent: analytics with no service behind it here, so every call does nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {
    public static boolean LOG_ON = true;

    public static void init(Context context, String appId, String channel) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
