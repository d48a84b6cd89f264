/*
 * Click listener that dismisses the dialog passed to its constructor on every click.
 */
package com.zalrorel.winkchat.emoji

import android.app.Dialog
import android.view.View

class DismissOnClickListener(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
