/*
 * Builds toasts on the application context, and callers must call show themselves. showErrorExt
 * only shows the toast as it is.
 */
package com.zalrorel.winkchat.utils

import android.view.Gravity
import android.widget.Toast

object Toasty {
    /**
     * A short toast of [text] in the middle of the screen, not yet shown.
     */
    fun center(text: CharSequence): Toast = Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }
}

/**
 * Shows a toast that reports a refused input.
 */
fun Toast.showErrorExt() = show()
