/*
 * Forwards a click to activity.showMore with the activity's current bean, so all the work is done
 * in the activity. A null view is reported but does not stop the call.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 *
 * Dynamic showMore click listener
 */
class ShowMoreClickListener(view: View, time: Int, interval: Int, val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.showMore(activity.bean)
    }
}
