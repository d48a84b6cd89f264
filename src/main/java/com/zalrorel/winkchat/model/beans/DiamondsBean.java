/*
 * Carries only the new total, not the amount by which it changed.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Socket push -325: the new diamond balance.
 */
public class DiamondsBean {
    public int diamonds;
}
