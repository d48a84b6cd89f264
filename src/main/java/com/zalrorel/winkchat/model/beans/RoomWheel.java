/*
 * Bean for the room prize wheel: grids and button_coins come from the JSON reply, while Gifts is a
 * lookup added after parsing and kept out of Java serialization.
 */
package com.zalrorel.winkchat.model.beans;

import android.util.SparseArray;

import java.util.List;

/**
 * The room prize wheel: its grids, the coin price of one turn and the rule text.
 */
public class RoomWheel {
    public List<RoomWheelGrid> grids;
    public List<String> button_coins;
    public String rule;
    /** The gifts of the grids by gift id, filled by RoomInfoManager.getBoxWheel. */
    public transient SparseArray<Gift> Gifts;
}
