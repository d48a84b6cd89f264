/*
 * Shows a string resource as a short Android toast in the given context.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showShort(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
