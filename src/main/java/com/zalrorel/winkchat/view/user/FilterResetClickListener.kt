/*
 * Click handler that clears the activity's filter state and reloads: it dismisses the dialog,
 * empties selectFilterItemType, sets filterIndex to -1 and offsetId to 0, then calls getData.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class FilterResetClickListener(var v: View, var time: Int, i: Int, val activity: GetCoinDetailActivity) : OnPreventRepeatedClickListener(i) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.dialog?.dismiss()
        activity.selectFilterItemType = ""
        activity.filterIndex = -1
        activity.offsetId = 0
        // The three fields are reset before this call, so getData reads the cleared values rather
        // than the previous filter.
        activity.getData()
    }
}
