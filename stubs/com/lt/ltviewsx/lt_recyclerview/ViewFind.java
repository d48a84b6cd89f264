// Stands in for LtViews' ViewFind (com.lt.ltviewsx, not served): the item view of a BaseLtViewHolder, seen as a
// Fragment whose view is that item view, so that kotlinx.android.synthetic (and requireView) find the item's
// views through it.
package com.lt.ltviewsx.lt_recyclerview;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class ViewFind extends Fragment {
    private final View itemView;

    public ViewFind(View itemView) {
        this.itemView = itemView;
    }

    @NonNull
    @Override
    public View getView() {
        return itemView;
    }

    @NonNull
    @Override
    public Context getContext() {
        return itemView.getContext();
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }
}
