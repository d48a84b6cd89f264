/*
 * Fills a six-character password dialog, in which six TextViews each show a dot per typed
 * character. The dialog ends in one of two ways: a full six-character entry passes the text to
 * listener, and the close button passes an empty string. dialog is a holder shared with the code
 * that shows the dialog. Both of these paths dismiss through it and then set it to null, so any
 * later dismissal does nothing.
 */
package com.zalrorel.winkchat.utils

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.show
import kotlin.jvm.internal.Ref

/**
 * 设置密码弹窗
 *
 */

internal class SetPasswordInitView(
    val activity: FragmentActivity,
    val title: String,
    val isShowSetPassword: Boolean,
    val listener: (String) -> Unit,
    val dialog: Ref.ObjectRef<AlertDialog?>
) : InitView {

    override fun initView(view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        val tvs = arrayOf(
            view.findViewById<TextView>(R.id.mtv1),
            view.findViewById<TextView>(R.id.mtv2),
            view.findViewById<TextView>(R.id.mtv3),
            view.findViewById<TextView>(R.id.mtv4),
            view.findViewById<TextView>(R.id.mtv5),
            view.findViewById<TextView>(R.id.mtv6)
        )
        // The forgot-password link is shown and wired only when isShowSetPassword is true;
        // otherwise this code leaves it untouched.
        if (isShowSetPassword) {
            val tvForgetPassword = view.findViewById<TextView>(R.id.tvForgetPassword)
            tvForgetPassword.show = true
            tvForgetPassword.setOnClickListener(SetPasswordForgetClickListener(tvForgetPassword, 500, 500, this))
        }
        // Close calls listener before dismissing, while the completion path below dismisses first
        // and calls listener last.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            KeyBoardUtil.HideKeyboard(it)
            listener("")
            dialog.element?.dismiss()
            dialog.element = null
        }
        view.findViewById<EditText>(R.id.et_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s.toString().length
                // Example: with 3 characters, boxes 0 to 2 show a dot and boxes 3 to 5 are
                // cleared. Text longer than six characters fills all boxes but does not submit,
                // because only a length of exactly 6 triggers completion.
                for (i in 0..5) {
                    if (i < length) {
                        tvs[i].text = "●"
                    } else {
                        tvs[i].text = ""
                    }
                }
                if (length == 6) {
                    KeyBoardUtil.HideKeyboard(view)
                    dialog.element?.dismiss()
                    dialog.element = null
                    listener(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }
}
