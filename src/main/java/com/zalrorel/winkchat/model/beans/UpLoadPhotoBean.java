/*
 * Holds an uploaded picture's id, its hash and URLs for two sizes; getId returns the long id.
 */
package com.zalrorel.winkchat.model.beans;

/**
 * An uploaded picture.
 */
public class UpLoadPhotoBean {
    public long id;
    public String hash;
    public String big_url;
    public String small_url;

    public long getId() {
        return id;
    }
}
