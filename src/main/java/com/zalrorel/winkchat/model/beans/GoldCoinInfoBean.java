/*
 * Holds one bill row with the nested GiftInfo type for gift rows; GiftInfo gives sender and
 * receiver both as numeric ids and as names, so a row can be shown without a user lookup.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * One row of a coin or diamond bill; time is in seconds. Gift rows carry giftInfo.
 */
public class GoldCoinInfoBean {
    public int id;
    public int time;
    public int income;
    public int balance;
    public String type;
    public String text;
    public String arg1;
    public GiftInfo giftInfo;

    public static class GiftInfo {
        public int gift_id;
        public String name;
        public int amount;
        public int from_user;
        public String from_name;
        public int to_user;
        public String to_name;
    }
}
