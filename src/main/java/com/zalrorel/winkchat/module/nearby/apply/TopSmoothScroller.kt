/*
 * Both axes snap to start, so a horizontal list also stops with the target row at its left edge.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls a list until its target row stands at the top.
 */
class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    /**
     * The row's top lines up with the list's top.
     */
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
}
