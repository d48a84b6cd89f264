/*
 * Close-button handler for SelectCouponDialog: it dismisses the dialog without calling the select
 * callback and resets the shared dialog field to null.
 */
package com.zalrorel.winkchat.view.user

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectCouponDismissListener(private val owner: SelectCouponDialog): OnPreventRepeatedClickListener(500){
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        owner.dialog?.dismiss()
        owner.dialog = null
    }
}
