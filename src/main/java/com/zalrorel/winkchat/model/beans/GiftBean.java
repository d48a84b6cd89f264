/*
 * Holds a page whose rows refer to users and gifts by id: each receipt names its sender by from_id
 * and its gift by gift_id, to be looked up in the users and gifts lists instead of being repeated
 * per row.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A page of received gifts: the receipts, and the users and gifts they refer to by id.
 */
public class GiftBean {
    public List<ReceiptsBean> receipts;
    public List<UsersBean> users;
    public List<GiftsBean> gifts;

    /**
     * One receipt: amount gifts of gift_id from the user from_id.
     */
    public static class ReceiptsBean {
        public int id;
        public String from_id;
        public int gift_id;
        public int amount;
        public int time;
        public int picked_at;
    }

    public static class UsersBean {
        public String id;
        public String name;
    }

    public static class GiftsBean {
        public int id;
        public String name;
        public int diamond;
    }
}
