/*
 * A click listener for MessageFragment2 entries that should do nothing. It still goes through the
 * OnPreventRepeatedClickListener base, which receives interval.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MessageFragment2NoActionClickListener(
    private val v: View,
    private val time: Int,
    interval: Int
) : OnPreventRepeatedClickListener(interval) {
    /**
     * This click has no effect except reporting a null view.
     */
    public override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }


    }


}
