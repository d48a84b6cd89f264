/*
 * Pairs a backpack entry with its mall item in public fields, so one row shows both.
 */
package com.zalrorel.winkchat.cp;

import com.zalrorel.winkchat.model.beans.bag.ItemDataBean;
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean;

/**
 * A prop the user owns, as getPropList returns it: the backpack entry and the mall item it is.
 */
public class PropListBean {
    public ItemDataBean item_data;
    public MallGoodsConfigBean item_type;
}
