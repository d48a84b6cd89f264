/*
 * Mall goods bean from the config, which ItemDataBean.getItemConfigBean finds by id; multi-type
 * lists show it as item type 1. It nests Label for the text on a tile and ItemGiftPack for the
 * contents of a gift bag, and each pack carries its own video and effective_days.
 */
package com.zalrorel.winkchat.model.beans.mall;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalrorel.winkchat.model.beans.Video;

import java.util.List;

/**
 * A mall item from the config: kind 1 prop, 2 dress-up, 3 gift bag; type 1 ring, 2 head frame,
 * 3 entry effect, 99 gift bag with gift_packs. Prices are in coins, old_coin the crossed-out one.
 */
public class MallGoodsConfigBean implements MultiItemEntity {
    public int id;
    public String name;
    public String desc;
    public int kind;
    public int type;
    public Video video;
    public int coin;
    /**
     * Example: coin 80 with old_coin 100 shows 100 struck through next to the real price of 80.
     */
    public int old_coin;
    public int charm;
    public int effective_days;
    public boolean can_buy;
    public Label bottom_label;
    public Label rich_label;
    public List<ItemGiftPack> gift_packs;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public Video getVideo() {
        return video;
    }

    @Override
    public int getItemType() {
        // Returns 1, the same type as backpack items and unlike section headers.
        return 1;
    }

    /**
     * A label on a mall tile; colours are hex digits without '#'.
     */
    public static class Label {
        public String txt;
        /**
         * Android's Color.parseColor needs a leading '#', so these values must be written as "#" +
         * font_color before they are parsed.
         */
        public String font_color;
        public String bg_color;
    }

    /**
     * One item inside a gift bag.
     */
    public static class ItemGiftPack {
        public int id;
        public String name;
        public Video video;
        public int effective_days;
    }
}
