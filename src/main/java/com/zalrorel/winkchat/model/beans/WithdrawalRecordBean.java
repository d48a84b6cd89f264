/*
 * Serializable withdrawal record. money and fee are int cents, so 1050 means 10.50 of currency.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

/**
 * A withdrawal: diamonds spent, money and fee in cents of currency, the account it went to and
 * its state (status 0 checking, 2 failed with reason; transfer 1 paid, 2 on the way). Times are
 * in seconds; timeStr and timeStr1 are the screen's formatted dates.
 */
public class WithdrawalRecordBean implements Serializable {
    public long id;
    public String channel;
    public String account;
    public int diamond;
    public int money;
    public int fee;
    public String currency;
    public String trade_no;
    public int status;
    public int transfer;
    public String reason;
    public long time;
    public long updated_at;

    /**
     * Not transient, so Java serialization carries these client-side strings along with the
     * server's fields.
     */
    public String timeStr;
    public String timeStr1;
}
