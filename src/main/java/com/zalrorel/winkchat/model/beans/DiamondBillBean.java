/*
 * Holds one bill page, with the period totals income and draw beside its rows; getItems returns
 * that same items list, which stays null until filled.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A page of the coin or diamond bill with the income and spending of the period.
 */
public class DiamondBillBean {
    public int income;
    public int draw;
    public List<GoldCoinInfoBean> items;

    public List<GoldCoinInfoBean> getItems() {
        return items;
    }
}
