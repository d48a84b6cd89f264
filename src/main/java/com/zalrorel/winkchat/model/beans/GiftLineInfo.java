/*
 * Gift send event with many receivers, which toGiftList splits into one GiftInfo per receiver,
 * copying every other field that GiftInfo has.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 将多个接收者的礼物数据拆分成每个接收者一条 GiftInfo
 */
public class GiftLineInfo implements Serializable {

    public User from;
    public ArrayList<User> to;
    public String random_id;
    public int gift_id;
    public int hits;
    public String hit_id;
    public boolean all;
    public int amount;
    public String action;

    public ArrayList<GiftInfo> toGiftList() {
        ArrayList<GiftInfo> giftInfoList = new ArrayList<>();
        // A null or empty receiver list yields an empty list, never null.
        if(to != null && to.size() > 0) {
            for(User user : to) {
                GiftInfo giftInfo = new GiftInfo();

                // The sender User is shared by reference across all the records; action has no
                // GiftInfo field and is dropped.
                giftInfo.from = this.from;
                giftInfo.to = user;
                giftInfo.random_id = this.random_id;
                giftInfo.gift_id = this.gift_id;
                giftInfo.hits = this.hits;
                giftInfo.hit_id = this.hit_id;
                giftInfo.all = this.all;
                giftInfo.amount = this.amount;

                giftInfoList.add(giftInfo);
            }
        }
        return giftInfoList;
    }
}
