package com.zalrorel.winkchat.view.toast

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * Toasts, shown through the application context so that a closing screen does not cut them off.
 * show() is short; showCenter() takes its duration. A null context shows nothing.
 */
object IToast {
    @JvmStatic
    fun show(context: Context?, text: CharSequence?) {
        make(context, text, Toast.LENGTH_SHORT)?.show()
    }

    @JvmStatic
    fun showCenter(context: Context?, text: CharSequence?, duration: Int) {
        make(context, text, duration)?.apply { setGravity(Gravity.CENTER, 0, 0) }?.show()
    }

    private fun make(context: Context?, text: CharSequence?, duration: Int): Toast? =
        context?.let { Toast.makeText(context.applicationContext, text, duration) }
}
