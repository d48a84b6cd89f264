/*
 * Closes the photo screen on click by calling onBackPressed on the ActivePhotosActivity it was
 * built with; a null view is reported first, and the page still closes.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class BackClickListener(view: View, time: Int, interval: Int, val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.onBackPressed()
    }
}
