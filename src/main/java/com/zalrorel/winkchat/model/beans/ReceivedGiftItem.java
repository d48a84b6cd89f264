/*
 * Plain pair of ints: the gift id and the count n.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * How many of gift id the user has received.
 */
public class ReceivedGiftItem {
    public int id;
    public int n;
}
