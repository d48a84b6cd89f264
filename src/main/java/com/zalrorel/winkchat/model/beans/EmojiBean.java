/*
 * Holds one custom emoji; emid identifies it, and isSelect is a selection flag kept beside the
 * server fields.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * A custom emoji of the user: its id, picture and thumbnail.
 */
public class EmojiBean {
    public String emid;
    public String url;
    public String tburl;
    public boolean isSelect;
}
