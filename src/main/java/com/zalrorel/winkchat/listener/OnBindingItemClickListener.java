/*
 * Single-method callback through which list items report clicks with their bound data.
 */
package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * Click on a view of a list item, with the item's data.
 */
public interface OnBindingItemClickListener {
    void onClicked(View view, Object data);
}
