// Stands in for LtViews' BaseLtViewHolder (com.lt.ltviewsx, not served): a ViewHolder with a ViewFind over its
// item view.
package com.lt.ltviewsx.lt_recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseLtViewHolder extends RecyclerView.ViewHolder {
    private final ViewFind viewFind;

    public BaseLtViewHolder(View itemView) {
        super(itemView);
        viewFind = new ViewFind(itemView);
    }

    public ViewFind getViewFind() {
        return viewFind;
    }
}
