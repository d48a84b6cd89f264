/*
 * Carries two counts, fans_num and total_fans_cnt; only the latter has a getter, which returns it
 * unchanged.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Socket push -305: the new fan counts.
 */
public class FansAndFollowNumBean {
    public int fans_num;
    public int total_fans_cnt;

    public int getTotal_fans_cnt() {
        return total_fans_cnt;
    }
}
