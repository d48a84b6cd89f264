/*
 * Click handler that switches a SelectCouponDialog to "no coupon": it selects the not-use icon and
 * passes -1 to the adapter, which deselects every coupon row.
 */
package com.zalrorel.winkchat.view.user

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectCouponClearListener(private val owner: SelectCouponDialog): OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        owner.iv_not_use?.isSelected = true
        owner.adapter?.setSelectedPosition(-1)
    }
}
