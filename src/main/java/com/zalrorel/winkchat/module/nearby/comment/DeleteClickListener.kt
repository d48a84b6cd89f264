/*
 * Handles the delete item of the long-press menu. It closes the menu and dismisses any earlier
 * confirmation before replacing it with a new two-button dialog. Cancel only dismisses it. Confirm
 * goes to DeleteConfirmClickListener, which reaches the comment through this listener's initView.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil

/**
 * 删除
 */
internal class DeleteClickListener(val initView: LongActionInitView) : View.OnClickListener {
    override fun onClick(v: View) {
        initView.activity.dialog?.dismiss()
        initView.activity.dialog = null

        initView.activity.confirmDialog?.dismiss()
        initView.activity.confirmDialog = DialogUtil.createIosDialog(initView.activity, null, initView.activity.getString(R.string.Comment_DeleteSubTitle), initView.activity.getString(R.string.Common_Cancel), object : View.OnClickListener {
            override fun onClick(v: View?) {
                initView.activity.confirmDialog?.dismiss()
            }
        }, initView.activity.getString(R.string.Common_Sure), DeleteConfirmClickListener(this), true, true, R.color.color_grey_999999, R.color.color_ff1185ff)
        initView.activity.confirmDialog?.show()
    }
}
