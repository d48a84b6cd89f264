/*
 * One-field bean whose register_coin stays 0 unless set.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The coins given for signing up.
 */
public class SignUpBean {
    public int register_coin;
}
