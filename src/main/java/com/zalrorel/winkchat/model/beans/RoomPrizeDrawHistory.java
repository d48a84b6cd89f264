/*
 * Server fields come first; isTitle, title and gravity are set locally by the list and are not
 * part of a prize.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * One prize of a wheel draw; draws are grouped by bid. The list adds title rows of its own, and
 * gravity tells which corners of a group's box a row rounds.
 */
public class RoomPrizeDrawHistory {
    public int bid;
    public int gift_id;
    public int amount;
    public int coin;
    public int created_at;

    public boolean isTitle;
    public String title;
    public int gravity;
}
