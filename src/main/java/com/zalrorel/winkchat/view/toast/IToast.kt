/*
 * Both public calls go through make, which returns null for a null context, so the safe-call chain
 * skips show.
 */
package com.zalrorel.winkchat.view.toast

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * Toasts (short, or as long as a centred one asks), shown through the application context so that
 * a closing screen does not cut them off. A null context shows nothing.
 */
object IToast {
    @JvmStatic
    fun show(context: Context?, text: CharSequence?) {
        make(context, text)?.show()
    }

    @JvmStatic
    fun showCenter(context: Context?, text: CharSequence?, duration: Int) {
        // duration goes to Toast.makeText as it is, normally Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        make(context, text, duration)?.apply { setGravity(Gravity.CENTER, 0, 0) }?.show()
    }

    private fun make(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT): Toast? =
        context?.let { Toast.makeText(context.applicationContext, text, duration) }
}
