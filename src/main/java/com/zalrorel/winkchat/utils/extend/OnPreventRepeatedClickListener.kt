/*
 * Filters clicks by SystemClock.elapsedRealtime, which wall-clock changes do not move, and keeps
 * only the time of the last click passed on. Subclasses override onPreventClick, or
 * onPreventRepeatedClick to get a view that is never null.
 */
package com.zalrorel.winkchat.utils.extend

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on to onPreventClick only when at least [interval] ms have gone by since the last
 * click that was passed on; clicks in between are dropped.
 */
open class OnPreventRepeatedClickListener(private val interval: Int = 500) : View.OnClickListener {
    /**
     * Starting one interval in the past lets the first click through, even right after boot.
     */
    private var lastClickTime = -interval.toLong()

    /** The view and time are not kept; [delay] is the interval, as in the other forms. */
    constructor(view: View, time: Int, delay: Int) : this(delay)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        // With interval 500, a click at 1000 passes, one at 1300 is dropped and one at 1500
        // passes; dropped clicks do not move the window.
        if (now - lastClickTime < interval) return
        lastClickTime = now
        onPreventClick(v)
    }

    open fun onPreventClick(v: View?) {
        if (v != null) onPreventRepeatedClick(v)
    }

    open fun onPreventRepeatedClick(v: View) {
    }
}
