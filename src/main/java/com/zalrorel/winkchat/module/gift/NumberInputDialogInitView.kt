/*
 * Binds the quantity dialog's confirm button to a ConfirmNumberClickListener that holds the gift
 * dialog, the et_number field and the input dialog itself. The listener can therefore read the
 * number and close the input.
 */
package com.zalrorel.winkchat.module.gift

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.R

/**
 * Fills the quantity input dialog: its confirm button puts the typed number into the gift dialog.
 */
class NumberInputDialogInitView(private val dialog: GiftDialog) : (View, Dialog) -> Unit {
    override fun invoke(view: View, inputDialog: Dialog) {
        val confirm = view.findViewById<View>(R.id.tv_confirm)
        confirm.setOnClickListener(
            ConfirmNumberClickListener(confirm, 500, 500, dialog, view.findViewById(R.id.et_number), inputDialog)
        )
    }
}
