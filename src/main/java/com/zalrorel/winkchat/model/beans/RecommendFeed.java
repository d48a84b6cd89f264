/*
 * Pairs a Feed with show_photo_idx, the position of the photo to show.
 */
package com.zalrorel.winkchat.model.beans;

import com.zalrorel.winkchat.model.beans.nearby.Feed;

/**
 * A recommended feed and which of its photos to show.
 */
public class RecommendFeed {
    public Feed feed;
    public int show_photo_idx;
}
