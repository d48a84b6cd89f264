// Stand-in for NetEase IM's NimOnlineStateEvent (com.netease.nimlib, not served): the online state event type.
package com.netease.nimlib.sdk.event.model;

public final class NimOnlineStateEvent {
    public static final int EVENT_TYPE = 1;

    public static boolean isOnlineStateEvent(Event event) {
        return event != null && event.getEventType() == EVENT_TYPE;
    }
}
