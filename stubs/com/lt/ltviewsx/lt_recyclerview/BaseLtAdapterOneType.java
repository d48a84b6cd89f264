// Stands in for LtViews' BaseLtAdapterOneType (com.lt.ltviewsx, not served): an LtAdapter of one item layout
// that hands each item, with its ViewFind, to setData.
package com.lt.ltviewsx.lt_recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Subclasses write only setData, which gets each item of list with an index counted from the first
 * list item, because LtAdapter subtracts the head views before calling in.
 */
public abstract class BaseLtAdapterOneType<T> extends LtAdapter<BaseLtViewHolder> {
    public List<T> list;
    protected int layoutId;

    public BaseLtAdapterOneType(List<T> list, int layoutId) {
        this(list, layoutId, null);
    }

    public BaseLtAdapterOneType(List<T> list, int layoutId, View bottomView) {
        super(bottomView);
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void setData(ViewFind v, T b, int i, BaseLtViewHolder h);

    public List<T> getList() {
        return list;
    }

    @Override
    public BaseLtViewHolder onLtCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseLtViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onLtBindViewHolder(BaseLtViewHolder holder, int position) {
        setData(holder.getViewFind(), list.get(position), position, holder);
    }

    @Override
    public int getLtItemCount() {
        return list == null ? 0 : list.size();
    }
}
