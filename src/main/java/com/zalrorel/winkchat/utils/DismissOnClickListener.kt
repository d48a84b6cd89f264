/*
 * Closes the given dialog whenever the view this listener is attached to is clicked.
 */
package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View

class DismissOnClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
