/*
 * A debounced click listener for a photo-selection sheet. On a click it closes the given bottom
 * dialog and then runs onDelete. A null clicked view is only reported and does not stop either
 * step.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectPhotoDialogClickListener(private val v: View,private val time: Int, delay: Int, private val bottomDialog : Dialog, private val onDelete: () -> Unit
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null){
            uploadNullPointerException()
        }
        // The dialog is dismissed before onDelete runs, so the callback works with the sheet
        // already closed.
        bottomDialog.dismiss()
        onDelete()
    }
}
