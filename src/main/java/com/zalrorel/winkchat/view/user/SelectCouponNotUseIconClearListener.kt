/*
 * A repeat-guarded click listener. It marks the dialog's not-use icon selected and sets the
 * adapter's selected position to -1. Either call is skipped while its field is null.
 */
package com.zalrorel.winkchat.view.user

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * Same as SelectCouponClearListener: selects not-use and clears the coupon selection so only one
 * choice holds.
 */
class SelectCouponNotUseIconClearListener(private val owner: SelectCouponDialog): OnPreventRepeatedClickListener(500){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        owner.iv_not_use?.isSelected = true
        owner.adapter?.setSelectedPosition(-1)
    }

}
