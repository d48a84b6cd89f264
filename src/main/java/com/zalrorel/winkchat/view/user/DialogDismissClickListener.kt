/*
 * Dismisses the given Dialog on a click; a null clicked view is first reported through
 * uploadNullPointerException, and the dismiss still happens.
 */
package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class DialogDismissClickListener(private val v: View, private val time: Int, private val dialog: Dialog) :
    OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        dialog.dismiss()
    }
}
