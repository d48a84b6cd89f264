/*
 * Groups three nested replies; reg_user holds the same LoginData type a login returns.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply of a registration: the new user's login data, the sign-up reward and the login token.
 */
public class RegisterResult {
    public LoginData reg_user;
    public SignUpBean signup;
    public Authorization auth;
}
