/*
 * Four plain int totals, each as sent, with no sum kept here.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Diamond income of today, this week, this month and last month.
 */
public class MyCoinBillBean {
    public int today;
    public int week;
    public int month;
    public int last_month;
}
