/*
 * A click listener for the profile's edit entry: the interval goes to
 * OnPreventRepeatedClickListener, and onPreventClick always starts UserInfoEditActivityNew from
 * the profile activity, with no extras.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UserInfoActivityEditClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val activity: UserInfoActivity
) : OnPreventRepeatedClickListener(interval) {

    /**
     * Opens the profile editor; a null view is only reported and does not stop navigation.
     */
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.startActivity(Intent(activity, UserInfoEditActivityNew::class.java))
    }

}
