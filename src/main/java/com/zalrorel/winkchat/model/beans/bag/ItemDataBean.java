/*
 * Backpack item bean that a list shows as view type 1. getItemConfigBean looks the item up in the
 * global config's item map by item_id.
 */
package com.zalrorel.winkchat.model.beans.bag;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean;

import java.util.Map;

/**
 * A backpack item: cnt of mall item item_id, got at ca and lasting until ea (seconds, 0 or less
 * for ever). us is 1 while it is in use; cg tells whether it can be given away.
 */
public class ItemDataBean implements MultiItemEntity {
    public int item_id;
    public int cnt;
    public long ca;
    public long ea;
    public int us;
    public boolean cg;

    /**
     * The mall config of item_id, null when the config does not know it.
     */
    public MallGoodsConfigBean getItemConfigBean() {
        // Both the config and its item map are null-checked, so the method returns null instead of
        // throwing when either one is missing.
        Config.result config = Config.getConfigValue();
        Map<Integer, MallGoodsConfigBean> map = config == null ? null : config.getItemMap();
        return map == null ? null : map.get(item_id);
    }

    @Override
    public int getItemType() {
        // Returns 1, matching MallGoodsConfigBean, while GoodsTypeConfig returns 0.
        return 1;
    }
}
