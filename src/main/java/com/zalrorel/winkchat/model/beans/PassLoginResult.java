/*
 * Plain holder; callers branch on register before reading reg_token, default_photo or auth.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply of a password login. A number not yet registered comes back with register set, the
 * token to register with and the default avatar; otherwise auth holds the login token.
 */
public class PassLoginResult {
    public boolean register;
    public String reg_token;
    public Photo default_photo;
    public Authorization auth;
}
