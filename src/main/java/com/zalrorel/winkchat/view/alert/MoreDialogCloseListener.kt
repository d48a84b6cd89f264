/*
 * A click listener that dismisses the owning MoreDialog's bottom dialog, if one was built.
 */
package com.zalrorel.winkchat.view.alert

import android.view.View

internal class MoreDialogCloseListener(private val initView: MoreDialogInitView) : View.OnClickListener {
    override fun onClick(v: View?) {
        initView.moreDialog.dialog?.dismiss()
    }
}
