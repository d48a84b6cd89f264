/*
 * Single callback for long presses, giving the list position and the touch coordinates.
 */
package com.zalrorel.winkchat.listener;

import android.view.View;

/**
 * Long press on a list item at position, with the touch point.
 */
public interface OnLongClickListener {
    void onLongClick(View view, int position, float x, float y);
}
