/*
 * Sets up a single-field edit dialog: it shows the title and prefills the text with the cursor at
 * the end. It can override the input type, and it closes on back or cancel by dismissing the
 * Dialog held in the shared Ref and clearing it. OK passes non-empty text to the listener, then
 * dismisses only when isAutoDismiss is set. Empty text shows a toast and leaves the dialog open.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import kotlin.jvm.internal.Ref

/**
 * @param activity 参考上下文，如果是包装了fragment那么填入fragment.activity
 * @param title 标题
 * @param company 内容
 * @param listener 回调，监听确定输入内容
 */
internal class EditDialogInitView(private val activity: FragmentActivity, private val title: String, private val dialog: Ref.ObjectRef<Dialog?>, private val company: String, private val inputType: Int, private val listener: (String) -> Unit, private val isAutoDismiss: Boolean
) : InitView {
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            // Clearing the Ref after dismissing leaves later handlers that read it with null, so
            // they do nothing.
            dialog.element?.dismiss()
            dialog.element = null
        }
        view.findViewById<EditText>(R.id.etContent).setText(company)
        // The cursor is moved after a 10ms delay to the end of the prefilled text; for example,
        // "Acme" puts it at index 4.
        view.findViewById<EditText>(R.id.etContent).postDelayed({
            view.findViewById<EditText>(R.id.etContent).setSelection(company.length)
        }, 10L)
        // An inputType of 0 keeps the type set by the layout.
        if (inputType != 0) view.findViewById<EditText>(R.id.etContent).inputType = inputType
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.element?.dismiss()
            dialog.element = null
        }
        view.findViewById<TextView>(R.id.tvOk).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val content = view.findViewById<EditText>(R.id.etContent).text.toString()
                if (content.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.Wd_UserInformation), Toast.LENGTH_SHORT).show()
                }else{
                    // The listener runs before any dismissal, so it sees the dialog still open.
                    listener(content)
                    if (isAutoDismiss){
                        dialog.element?.dismiss()
                        dialog.element = null
                    }
                }
            }
        })
        view.findViewById<RelativeLayout>(R.id.rl).setOnClickListener {
            // The EditText is looked up through the dialog in the Ref rather than the passed view,
            // so a cleared Ref passes null to openKeybord.
            activity.run { KeyBoardUtil.openKeybord(dialog.element?.findViewById<EditText>(R.id.etContent),this) }
        }
    }
}
