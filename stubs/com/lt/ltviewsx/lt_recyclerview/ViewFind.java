// Stands in for LtViews' ViewFind (com.lt.ltviewsx, not served): the item view of a BaseLtViewHolder, seen as a
// Fragment whose view is that item view, so that kotlinx.android.synthetic (and requireView) find the item's
// views through it.
package com.lt.ltviewsx.lt_recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class ViewFind extends Fragment {
    private final View itemView;
    /** The activity showing the item; Fragment's own getActivity() stays null, as this one is never added. */
    public final Activity activity;

    public ViewFind(View itemView) {
        this.itemView = itemView;
        Context context = itemView.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        activity = (Activity) context;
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
