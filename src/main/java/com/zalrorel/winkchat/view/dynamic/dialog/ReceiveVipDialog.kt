/*
 * Shows a single notice built from dialog_receive_vip; tvOk is the only view it wires, and tapping
 * it just dismisses the dialog.
 */
package com.zalrorel.winkchat.view.dynamic.dialog

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseDialogFragment

/**
 * Tells the user that the VIP given to them is now theirs; the button closes it.
 */
class ReceiveVipDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_receive_vip

    override fun initView(rootView: View) {
        rootView.findViewById<View>(R.id.tvOk).setOnClickListener { dismiss() }
    }
}
