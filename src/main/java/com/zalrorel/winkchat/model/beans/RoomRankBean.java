/*
 * Plain pair of the coin total and the ranked UserInfo.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * One row of a room's ranking: the user and the coins counted for them.
 */
public class RoomRankBean {
    public int coin;
    public UserInfo user;
}
