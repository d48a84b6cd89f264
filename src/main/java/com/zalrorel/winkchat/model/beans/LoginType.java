/*
 * Holds the reply that picks the sign-in path for one number.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * How a phone number signs in: 1 by verification code, which data was sent for, 2 by password.
 */
public class LoginType {
    public int login_type;
    public VerifyCode data;
}
