// Stands in for LtViews' OnRvItemClickListener (com.lt.ltviewsx, not served). LtScrollImageView calls it with the clicked page's view and index.
package com.lt.ltviewsx.lt_listener;

import android.view.View;

public interface OnRvItemClickListener {
    void onItemClick(View view, int position);
}
