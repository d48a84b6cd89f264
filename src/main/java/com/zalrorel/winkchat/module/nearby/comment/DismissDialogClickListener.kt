/*
 * Closes the long-press menu and clears the activity's dialog field, so showLongAction has nothing
 * left to dismiss.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.view.View

/**
 * 关闭弹窗按钮
 */
internal class DismissDialogClickListener(private val initView: LongActionInitView) : View.OnClickListener {
    override fun onClick(v: View) {
        initView.activity.dialog?.dismiss()
        initView.activity.dialog = null
    }
}
