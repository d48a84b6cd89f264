/*
 * Deny handler for a permissions dialog, throttled by the given delay; it passes false to the
 * owner's listener and, unlike the confirm handler, always dismisses the dialog.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PermissionsDialogDenyClick(private val v: View, private val time: Int, delay: Int, private val owner: CommonDialogShowDialog, private val dialog: Dialog) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(view: View?) {
        if (view == null) {
            uploadNullPointerException()
        }
        owner.listener(false)
        dialog.dismiss()
    }
}
