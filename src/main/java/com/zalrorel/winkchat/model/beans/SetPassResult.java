/*
 * Holds the sign-up password reply: whether registration happened, a default photo and the
 * authorization.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply of setting the password at sign-up; like PassLoginResult.
 */
public class SetPassResult {
    public boolean register;
    public Photo default_photo;
    public Authorization auth;
}
