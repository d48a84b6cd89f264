/*
 * Dismisses the adapter's goods detail dialog whenever the dialog this listener is attached to
 * closes.
 */
package com.zalrorel.winkchat.view.adapter

import android.content.DialogInterface

internal class PayDismissListener(private val observer: StartPayWithCoinObserver) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        observer.adapter.dialog?.dismiss()
    }

}
