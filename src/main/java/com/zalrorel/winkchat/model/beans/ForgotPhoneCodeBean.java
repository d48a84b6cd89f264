/*
 * Holds a single string field, phone_code_hash, and nothing else.
 */
package com.zalrorel.winkchat.model.beans;

public class ForgotPhoneCodeBean {
    public String phone_code_hash;
}
