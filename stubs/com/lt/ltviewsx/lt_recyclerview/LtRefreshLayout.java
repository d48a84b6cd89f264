// Stands in for the pull-to-refresh layout of LtViews (com.lt.ltviewsx, not served) that LTRecyclerView wraps
// its list in; LtRecyclerViewManager can be given a subclass to build instead. The pull gesture is
// androidx's SwipeRefreshLayout.
package com.lt.ltviewsx.lt_recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class LtRefreshLayout extends SwipeRefreshLayout {
    public LtRefreshLayout(Context context) {
        this(context, null);
    }

    public LtRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ends a refresh: the spinner goes away. */
    public void finishRefresh() {
        setRefreshing(false);
    }
}
