/*
 * Plain bean for one wheel grid; all three fields are ints that stay 0 unless set.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A grid of the prize wheel: n of gift gift_id; type 1 grids are drawn on the wheel.
 */
public class RoomWheelGrid {
    public int type;
    public int gift_id;
    public int n;
}
