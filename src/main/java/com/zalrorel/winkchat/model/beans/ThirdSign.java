/*
 * Holds the two possible outcomes of a third-party sign-in. The data a new user needs to register
 * is grouped in nested ThirdUser, which also carries their phone number.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply of a third-party sign-in. A new user comes back with register set and third_user to
 * register with; otherwise auth holds the login token.
 */
public class ThirdSign {
    public boolean register;
    public ThirdUser third_user;
    public Authorization auth;

    public static class ThirdUser {
        public String reg_token;
        public String phone_no;
        public Photo default_photo;
    }
}
