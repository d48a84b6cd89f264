/*
 * Extends RCallback so listeners can cast the reply and read result.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply whose result is a number, such as the id of a report.
 */
public class IntCall extends RCallback {
    public int result;
}
