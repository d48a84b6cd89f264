/*
 * Built with its gift and count at once; the constructor stores both without checks.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A gift won on the wheel and how many.
 */
public class RoomPrizeResultItem {
    public Gift gift;
    public int num;

    public RoomPrizeResultItem(Gift gift, int num) {
        this.gift = gift;
        this.num = num;
    }
}
