/*
 * Pairs a winning User with the RoomWheelGrid they won.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Someone who won grid on the prize wheel.
 */
public class WheelWinner {
    public User user;
    public RoomWheelGrid grid;
}
