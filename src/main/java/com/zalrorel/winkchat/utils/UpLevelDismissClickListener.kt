/*
 * Dismisses the given dialog when its control is tapped; a null view is reported through
 * uploadNullPointerException, but the dialog is still dismissed.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UpLevelDismissClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val dialog: Dialog
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        dialog.dismiss()
    }
}
