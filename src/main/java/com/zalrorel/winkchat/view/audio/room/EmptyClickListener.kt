/*
 * Consumes a click with no action: after the repeat-click filter, the only work is reporting a
 * null view through uploadNullPointerException.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class EmptyClickListener(private val clickedView: View, private val time: Int, preventTime: Int):OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        //none click
    }
}
