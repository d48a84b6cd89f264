/*
 * Feeds a multi-type list adapter: getItemType returns type unchanged, so the adapter's view types
 * are these raw codes.
 */
package com.zalrorel.winkchat.model.beans;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the home recommendations: type 1 or 1001 is a feed, 3 a room.
 */
public class RecommendItem implements MultiItemEntity {
    public int type;
    public RecommendFeed feed;
    public RecommendRoom room;

    @Override
    public int getItemType() {
        return type;
    }
}
