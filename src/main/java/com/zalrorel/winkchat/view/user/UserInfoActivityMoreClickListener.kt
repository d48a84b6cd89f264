/*
 * A click listener for the profile's more button; every click that reaches onPreventClick is
 * forwarded to activity.moreDialog, and the interval goes to OnPreventRepeatedClickListener.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UserInfoActivityMoreClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val activity: UserInfoActivity
) : OnPreventRepeatedClickListener(interval) {

    /**
     * Opens the activity's more dialog; a null view is only reported.
     */
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.moreDialog()
    }

}
