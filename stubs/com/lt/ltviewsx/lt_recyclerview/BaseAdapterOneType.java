// Stands in for LtViews' BaseAdapterOneType (com.lt.ltviewsx, not served): a plain adapter of one item layout
// that hands each item, with its ViewFind, to setData.
package com.lt.ltviewsx.lt_recyclerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapterOneType<T> extends RecyclerView.Adapter<BaseLtViewHolder> {
    public List<T> list;
    protected int layoutId;

    public BaseAdapterOneType(List<T> list, int layoutId) {
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void setData(ViewFind v, T b, int i, BaseLtViewHolder h);

    public List<T> getList() {
        return list;
    }

    @Override
    public BaseLtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseLtViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseLtViewHolder holder, int position) {
        setData(holder.getViewFind(), list.get(position), position, holder);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
