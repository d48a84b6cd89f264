/*
 * Confirm handler for a permissions dialog, throttled by OnPreventRepeatedClickListener with the
 * given delay; it passes true to the owner's listener and dismisses the dialog only when
 * autoFinish is set.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PermissionsDialogConfirmClick(private val v: View, private val time: Int, delay: Int, private val owner: CommonDialogShowDialog, private val dialog: Dialog) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(view: View?) {
        // A null view is only reported; the confirm callback still runs.
        if (view == null) {
            uploadNullPointerException()
        }
        owner.listener.invoke(true)
        if (owner.commonDialogUtils.autoFinish) {
            dialog.dismiss()
        }
    }
}
