/*
 * Copies the long-pressed comment's text to the clipboard from the long-press menu. It closes that
 * menu and clears the activity's dialog field first, then shows a toast.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.toast.IToast

/**
 * 复制
 */
internal class CopyClickListener(private val initView: LongActionInitView) : View.OnClickListener {
    override fun onClick(v: View) {
        initView.activity.dialog?.dismiss()
        initView.activity.dialog = null
        val clip: ClipboardManager = initView.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clip.setText(initView.comment.content) // 复制
        IToast.show(initView.activity, toText(R.string.Wd_copySucess))
    }
}
