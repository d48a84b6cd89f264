/*
 * Closes the given dialog on any click, whichever view was clicked.
 */
package com.zalrorel.winkchat.module.gift

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog): View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
