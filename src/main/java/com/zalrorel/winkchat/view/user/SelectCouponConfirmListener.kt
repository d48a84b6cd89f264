/*
 * Confirm handler for SelectCouponDialog: it passes the chosen coupon, or null for "no coupon", to
 * the select callback and then dismisses the dialog. It reads the dialog's shared iv_not_use and
 * adapter, so iv_not_use must be set before a click.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.CouponBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectCouponConfirmListener(private val owner: SelectCouponDialog, private val context: Activity, private val select: (CouponBean?)-> Unit): OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Neither option is chosen, so a toast is shown and the dialog stays open without calling
        // select.
        if (!owner.iv_not_use!!.isSelected && owner.adapter?.selectedPos == -1) {
            //未选择
            showToast(context.getString(R.string.Coupon_SelectCouponPlease))
            return
        }
        if (owner.adapter?.selectedPos == -1 && owner.iv_not_use!!.isSelected) {
            select.invoke(null)
        } else {
            // A row is selected here, so the bean at selectedPos in the adapter's data is passed
            // on.
            select.invoke(owner.adapter?.data
                    ?.get(owner.adapter?.selectedPos ?: -1))
        }
        owner.dialog?.dismiss()
        owner.dialog = null
    }

}
