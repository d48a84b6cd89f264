/*
 * Flat bean of per-group flags and unfinished counts; every field stays false or 0 unless set.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Red dots and open counts of the task groups.
 */
public class TaskStateBean {
    public boolean newbie;
    public boolean daily;
    public boolean advance;
    public boolean newbie_finish;
    public int unfinish_newbie_num;
    public int unfinish_daily_num;
    public int unfinish_advance_num;
}
