/*
 * Serializable single-field bean that holds the account string.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

/**
 * A bound third-party withdrawal account.
 */
public class ThreePaysBean implements Serializable {
    public String account;
}
