/*
 * Plain holder of the wallet reply; encrypted is a string, so test it with "true".equals rather
 * than as a boolean. diamond_in_details splits diamond_in by source.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * The wallet: coins, diamonds with where they came from, withdrawable money and coupons.
 * encrypted is "true" when the amounts are hidden.
 */
public class MyCoinBean {
    public int coin;
    public int diamond;
    public int diamond_in;
    public List<DiamondDetail> diamond_in_details;
    public int money;
    public int min_drawmoney;
    public int en_drawal;
    public int bonus_num;
    public String encrypted;
}
