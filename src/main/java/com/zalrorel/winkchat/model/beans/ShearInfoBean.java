/*
 * One-field bean that holds the share link as a string.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * The share link of a page.
 */
public class ShearInfoBean {
    public String richUrl;
}
