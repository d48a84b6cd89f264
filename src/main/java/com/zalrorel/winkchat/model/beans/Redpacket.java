/*
 * diamonds is a float, so amounts may carry fractions of a diamond.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A red packet and what it holds.
 */
public class Redpacket {
    public Money money;

    public static class Money {
        public float diamonds;
    }
}
