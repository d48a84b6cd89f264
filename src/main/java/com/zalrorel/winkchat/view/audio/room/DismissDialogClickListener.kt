/*
 * Closes the given dialog on any click, whatever view was clicked.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
