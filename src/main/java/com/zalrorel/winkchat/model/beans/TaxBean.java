/*
 * Both amounts are strings, so callers must parse them before doing arithmetic.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Fee and money received for a withdrawal, both in cents as text.
 */
public class TaxBean {
    public String fee;
    public String real_money;
}
