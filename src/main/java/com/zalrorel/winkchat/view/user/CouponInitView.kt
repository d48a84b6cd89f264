/*
 * Serves as the InitView of the coupon dialog. It finds the sheet's views, stores the not-use icon
 * and the list in the dialog's fields, and attaches listeners that act on that dialog. Last, it
 * asks the dialog to load its data.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.CouponBean

/**
 * Fills the coupon sheet: the not-use row, the coupon list, confirm and close; then loads the
 * first page of coupons.
 */
class CouponInitView(private val owner: SelectCouponDialog,
                     private val context: Activity,
                     private val select: (CouponBean?) -> Unit) : InitView {
    override fun initView(view: View) {
        view.findViewById<View>(R.id.iv_close).setOnClickListener(SelectCouponDismissListener(owner))
        owner.iv_not_use = view.findViewById<ImageView>(R.id.iv_not_use).apply {
            setOnClickListener(SelectCouponNotUseIconClearListener(owner))
        }
        // The whole not-use row and its icon both clear the coupon selection.
        view.findViewById<View>(R.id.rl1).setOnClickListener(SelectCouponClearListener(owner))
        owner.rc = view.findViewById<RecyclerView>(R.id.rc).apply {
            layoutManager = LinearLayoutManager(context)
        }
        view.findViewById<View>(R.id.tv_ok).setOnClickListener(SelectCouponConfirmListener(owner, context, select))
        // Runs last, after iv_not_use and rc are assigned on the dialog.
        owner.getData()
    }
}
