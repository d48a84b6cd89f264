/*
 * Holds one int, the diamonds earned, with no other reply fields.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply of a post: the diamonds it earned.
 */
public class PublishResult {
    public int diamond;
}
