/*
 * Holds the medias list and a separate count sent with it.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A user's album.
 */
public class MediaSlice {
    public List<Media> medias;
    public int count;
}
