/*
 * Same as OnBindingItemClickListener, but it also passes the item's position in the list.
 */
package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * Click on a view of a feed item, with the item's data and its position in the list.
 */
public interface OnBindingItemClickListenerNew {
    void onClicked(View view, Object data, int position);
}
