/*
 * Flat gift attachment holding the ids and names of sender and receiver, the gift's id, name,
 * photo and price, and two int counts. CustomAttachParser writes all of them into data under this
 * class's name.
 */
package com.zalrorel.winkchat.model.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A gift sent in a 1:1 chat: who sent it to whom, which gift, its price in coins and how many.
 */
public class GiftPresenterAttachment implements MsgAttachment {
    public String fromUserID;
    public String fromUserName;
    public String toUserID;
    public String toUserName;
    public int giftID;
    public String giftName;
    public String giftPhoto;
    public int giftPrice;
    public int giftNumStr;
    public int amount;

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.toJson(this);
    }
}
