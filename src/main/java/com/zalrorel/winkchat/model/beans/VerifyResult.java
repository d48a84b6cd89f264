/*
 * Holds the check outcome flag and a registration token string.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Whether the code was right, and the token to register with.
 */
public class VerifyResult {
    public boolean result;
    public String reg_token;
}
