/*
 * Sets the scroll speed as 100 ms per inch divided by the screen density. At 480 dpi a pixel takes
 * about 0.21 ms, so 1000 px scroll in about 208 ms.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls the message list slower than the default, so new messages glide in.
 */
class CustomLinearSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = MILLISECONDS_PER_INCH / displayMetrics.densityDpi

    companion object {
        private const val MILLISECONDS_PER_INCH = 100f
    }
}
