/*
 * Click handler that closes the activity's dialog, if one is showing, and then reloads through
 * GetCoinDetailActivity.getData, leaving the activity's filter fields as they are.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class FilterApplyClickListener(var v: View, var time: Int, i: Int, val activity: GetCoinDetailActivity) : OnPreventRepeatedClickListener(i) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.dialog?.dismiss()
        activity.getData()
    }
}
