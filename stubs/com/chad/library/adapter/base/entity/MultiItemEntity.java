// Stands in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (com.chad.library, not served at this API):
// an item that says which of a BaseMultiItemQuickAdapter's layouts shows it.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
