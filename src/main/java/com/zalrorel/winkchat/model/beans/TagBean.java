/*
 * Create-tag reply that pairs a Tag with a description string.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * Reply of creating a tag: the new tag, or the reason in description.
 */
public class TagBean {
    public String description;
    public Tag result;
}
