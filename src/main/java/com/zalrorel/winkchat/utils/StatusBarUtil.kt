/*
 * Styles the system bars through window flags and systemUiVisibility. Both mergeStatus forms first
 * lay the content behind a transparent status bar; the colour form then paints the bar. darkMode
 * toggles only the light-status-bar flag and keeps the others.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Status and navigation bar styling of a screen.
 */
object StatusBarUtil {
    /**
     * Lays the content under a transparent status bar; [dark] also turns the bar's icons dark.
     */
    @JvmStatic
    @JvmOverloads
    fun mergeStatus(activity: Activity, dark: Boolean = false) {
        val window = activity.window
        // The translucent flag would draw a scrim and override statusBarColor, so it is cleared
        // and the window draws the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN extends the content under the bar and LAYOUT_STABLE keeps the insets
        // steady, so views must pad themselves. Assigning this value replaces every
        // systemUiVisibility flag set before.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (dark) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    /**
     * Lays the content under a status bar of [color].
     */
    @JvmStatic
    fun mergeStatus(activity: Activity, color: Int) {
        // Called with dark false, so this form always clears the dark-icon flag before setting the
        // colour.
        mergeStatus(activity)
        activity.window.statusBarColor = color
    }

    /**
     * Dark icons on a light status bar when [dark], light icons otherwise.
     */
    @JvmStatic
    fun darkMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        // Changes only the light-status-bar bit; other flags, such as those mergeStatus sets, are
        // kept.
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    @JvmStatic
    fun setNavigationColor(activity: Activity, color: Int) {
        activity.window.navigationBarColor = color
    }

    @JvmStatic
    fun getStatusBarHeight(): Int {
        // Uses system resources, so no context is needed; the result is 0 when the dimension is
        // not found.
        val res = Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
