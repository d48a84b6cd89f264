/*
 * Event bean built in one constructor call from the ring url, the user id and the 1-or-0 status.
 */
package com.zalrorel.winkchat.model.beans.bag;

/**
 * Posted on RxBus2 when userId put on (status 1) or took off (status 0) the head ring at url.
 */
public class GoodsDressUpUse {
    public String url;
    public String userId;
    public int status;

    public GoodsDressUpUse(String url, String userId, int status) {
        this.url = url;
        this.userId = userId;
        this.status = status;
    }
}
