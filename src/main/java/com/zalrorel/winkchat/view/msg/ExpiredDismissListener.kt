package com.zalrorel.winkchat.view.msg

import android.content.DialogInterface

/**
 * Drops the chat's reference to the red packet dialog once the dialog showing an expired packet is closed.
 */
class ExpiredDismissListener(private val callback: RedPacketPickCallback) : DialogInterface.OnDismissListener {
    /**
     * The dialog argument is ignored. The fragment is reached through the callback's fragment
     * field.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        callback.fragment.homeRedPackageDialog = null
    }
}
