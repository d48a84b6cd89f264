/*
 * Adapts the base repeat-click guard to an onNoDoubleClick callback; the base class does the
 * dropping of fast repeats and calls onPreventClick for the taps that pass.
 */
package com.zalrorel.winkchat.utils

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener

/**
 * A click listener that drops taps coming within [interval] ms of the previous one.
 */
abstract class NoDoubleClickListener(interval: Int) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) = onNoDoubleClick(v)

    abstract fun onNoDoubleClick(v: View?)
}
