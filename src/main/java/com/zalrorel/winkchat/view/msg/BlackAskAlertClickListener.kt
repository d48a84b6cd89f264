/*
 * Dismisses the owner's dialog, then calls the owner's startBlackAccount, in that order.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View

internal class BlackAskAlertClickListener(private val owner: P2PChatFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.dialog?.dismiss()
        owner.startBlackAccount()
    }
}
