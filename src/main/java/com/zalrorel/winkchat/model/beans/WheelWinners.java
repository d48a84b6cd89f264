/*
 * Reply bean with two lists: winner records that pair a user with a grid, and plain users.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class WheelWinners {
    public List<WheelWinner> winners;
    /** The recent winners, as the wheel screen's ticker lists them. */
    public List<User> users;
}
