/*
 * Closes the VIP screen on a click: onPreventClick reports a null view through
 * uploadNullPointerException, then calls finish on the given VIPActivity.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class BackClickListener(private val v: View, private val time: Int, private val activity: VIPActivity) :
    OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.finish()
    }
}
