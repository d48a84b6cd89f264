/*
 * Holds a red-dot flag for each task group plus num. It can be built empty and filled field by
 * field, or built in one call with all four values.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Socket push -310: which task groups have something to collect.
 */
public class TaskRedBean {
    public boolean newbie;
    public boolean daily;
    public boolean advance;
    public int num;

    public TaskRedBean() {
    }

    public TaskRedBean(boolean newbie, boolean daily, boolean advance, int num) {
        this.newbie = newbie;
        this.daily = daily;
        this.advance = advance;
        this.num = num;
    }
}
