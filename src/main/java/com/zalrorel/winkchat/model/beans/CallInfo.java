/*
 * Single-field holder for the call_hash returned when a call is set up.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A call being set up; call_hash identifies it in the following requests.
 */
public class CallInfo {
    public String call_hash;
}
