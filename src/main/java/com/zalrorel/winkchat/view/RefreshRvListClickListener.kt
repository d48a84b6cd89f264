/*
 * Rebuilds the activity's recycler list on click, with repeated clicks throttled by the parent
 * class using the given delay.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class RefreshRvListClickListener(private val anchor: View, private val time: Int, delay: Int, private val activity :RoomPrizeDrawActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null view is reported but does not stop the refresh.
        if (v == null) {
            uploadNullPointerException()
        }
        activity.initRvList()
    }
}
