/*
 * Mall section header bean. It returns item type 0, so a multi-type list can tell it apart from
 * goods entries, which return 1.
 */
package com.zalrorel.winkchat.model.beans.mall;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A section of the mall: its goods type, title and icon; isShowMore shows the "more" link.
 */
public class GoodsTypeConfig implements MultiItemEntity {
    public int type;
    public String title;
    public String icon;
    public boolean isShowMore;

    @Override
    public int getItemType() {
        return 0;
    }
}
