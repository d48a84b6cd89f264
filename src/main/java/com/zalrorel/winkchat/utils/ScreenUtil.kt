/*
 * Converts dp to pixels and reads the screen and status-bar sizes from display metrics.
 * Conversions round to the nearest pixel by adding 0.5 before truncating.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.res.Resources

/**
 * dp to px and the screen's size. The forms without a context use the system's display metrics.
 */
object ScreenUtil {
    /**
     * Requires a non-null context despite the nullable type. Example: 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, so 28px.
     */
    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Int = (dpValue * context!!.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(context: Context, dpValue: Int): Int = dip2px(context, dpValue.toFloat())

    @JvmStatic
    fun dip2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the result is then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
