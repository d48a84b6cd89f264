// Stand-in for NetEase IM's NotificationFoldStyle (com.netease.nimlib, not served).
package com.netease.nimlib.sdk;

public enum NotificationFoldStyle {
    EXPAND
}
