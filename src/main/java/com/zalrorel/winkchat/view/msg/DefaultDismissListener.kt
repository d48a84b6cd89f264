package com.zalrorel.winkchat.view.msg

import android.content.DialogInterface

/**
 * Drops the chat's reference to the red packet dialog once the dialog showing a packet whose pick ended otherwise is closed.
 */
class DefaultDismissListener(private val callback: RedPacketPickCallback) : DialogInterface.OnDismissListener {
    /**
     * The dialog argument is ignored, so the reference is cleared whichever dialog is dismissed.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        callback.fragment.homeRedPackageDialog = null
    }
}
