// Stand-in for NetEase IM's Event (com.netease.nimlib, not served): a state an account publishes to its
// subscribers, such as being online, with a config string the app fills.
package com.netease.nimlib.sdk.event.model;

public class Event {
    /** the client type of this stand-in's publishers: Android */
    public static final int CLIENT_ANDROID = 1;
    private final int eventType;
    private final int eventValue;
    private final long expiry;
    private boolean syncSelfEnable;
    private boolean broadcastOnlineOnly;
    private String config;
    private String publisherAccount;

    public Event(int eventType, int eventValue, long expiry) {
        this.eventType = eventType;
        this.eventValue = eventValue;
        this.expiry = expiry;
    }

    public int getEventType() {
        return eventType;
    }

    public boolean isSyncSelfEnable() {
        return syncSelfEnable;
    }

    public void setSyncSelfEnable(boolean syncSelfEnable) {
        this.syncSelfEnable = syncSelfEnable;
    }

    public void setBroadcastOnlineOnly(boolean broadcastOnlineOnly) {
        this.broadcastOnlineOnly = broadcastOnlineOnly;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /** The config published from this kind of client; null when none was. */
    public String getConfigByClient(int clientType) {
        return clientType == CLIENT_ANDROID ? config : null;
    }

    public String getPublisherAccount() {
        return publisherAccount;
    }

    public void setPublisherAccount(String publisherAccount) {
        this.publisherAccount = publisherAccount;
    }
}
