// Stand-in for NetEase IM's StatusBarNotificationConfig (com.netease.nimlib, not served): how a message that
// arrives while its chat isn't open is shown in the status bar.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public Class<?> notificationEntrance;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public boolean vibrate;
    public boolean ring;
    public String notificationSound;
    public NotificationFoldStyle notificationFoldStyle;
}
