/*
 * Sends a tap on the chat's back button on to the hosting activity's back handling. The listener
 * is a subclass of OnPreventRepeatedClickListener, built with delay, and its onPreventClick does
 * the work.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class P2PChatFragmentBackClickListener(private val v: View, private val time: Int, delay: Int, private val fragment: P2PChatFragment) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // A null view is reported, and the back press still goes ahead.
        if (v == null) {
            uploadNullPointerException()
        }
        // If the fragment is detached, activity is null and the tap does nothing.
        fragment.activity?.onBackPressed()
    }

}
