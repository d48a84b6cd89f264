/*
 * Called with the prompt's view. It sets the throwable's message, which shows empty when that is
 * null. It gives the confirm button a dismiss listener that receives this object, through which
 * the listener reaches the dialog reference.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import kotlin.jvm.internal.Ref

/**
 * Fills the prompt shown when certification is refused: the server's message and a button that
 * closes the dialog held in [dialog].
 */
class ErrorPromptInitView(private val throwable: Throwable, val dialog: Ref.ObjectRef<Dialog?>) : InitView {
    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_prompt_content).text = throwable.message
        view.findViewById<TextView>(R.id.tv_prompt_confirm).let {
            it.setOnClickListener(ErrorPromptDismissListener(it, 500, 500, this))
        }
    }
}
