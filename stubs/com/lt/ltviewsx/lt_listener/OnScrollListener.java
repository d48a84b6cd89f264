// Stands in for LtViews' OnScrollListener (com.lt.ltviewsx, not served). LtScrollImageView calls it with the pager position (not taken modulo the image count) when a page is selected.
package com.lt.ltviewsx.lt_listener;

public interface OnScrollListener {
    void onScroll(int position);
}
