/*
 * Groups backpack items under one int kind; items holds the ItemDataBean entries.
 */
package com.zalrorel.winkchat.model.beans.bag;

import java.util.List;

/**
 * The items of one backpack kind. Also posted on RxBus2 to ask the kind to reload.
 */
public class BagData {
    public int kind;
    public List<ItemDataBean> items;
}
