/*
 * On dismiss, reaches the chat fragment through the RedPacketPickCallback it holds and sets
 * homeRedPackageDialog to null, whatever dialog is passed in.
 */
package com.zalrorel.winkchat.view.msg

import android.content.DialogInterface

/**
 * Drops the chat's reference to the red packet dialog once the dialog showing a packet not picked yet is closed.
 */
class UnpickedDismissListener(private val callback: RedPacketPickCallback) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        callback.fragment.homeRedPackageDialog = null
    }
}
