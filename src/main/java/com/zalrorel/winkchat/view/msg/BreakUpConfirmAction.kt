/*
 * Builds and shows a confirm dialog that asks the user to accept a one-sided breakup, with the fee
 * taken from config. As a function type, an instance can be stored as a click handler and invoked
 * later. The right (yes) button hands off to ConsentBreakUpCallback, which reads this action's
 * fragment, data, msg and key to send the consent and mark the message.
 */
package com.zalrorel.winkchat.view.msg

import android.graphics.Color
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.CPBreakUp
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog

// Handle breakup confirm click action
class BreakUpConfirmAction(val fragment: P2PChatFragment, val data: CPBreakUp, val msg: Msg, val key: String) : () -> Unit {

    override fun invoke() = showDialog()

    fun showDialog() {
        // The last two labels go to the left (no) and right (yes) buttons. If config or its cp
        // section is missing, the alert text shows a fee of 0.
        val dialog = RoomConfirmDialog(
            fragment.context!!,
            R.string.CP_ConfirmOverTitle.toText(),
            fragment.getString(
                R.string.CP_BreakupByOneSideAlert,
                Config.getConfigValue()?.cp?.divorce_coin ?: 0
            ),
            fragment.getString(R.string.Live_TipNO),
            fragment.getString(R.string.Live_TipYes)
        )
        // The dialog cannot be dismissed with back or outside taps, so the user must pick a
        // button.
        dialog.setCancelable(false)
        dialog.setButtonTextColor(Color.parseColor("#333333"), Color.parseColor("#333333"))
        dialog.setButtonBg(R.drawable.bt_20_edeef2_selector, R.drawable.bt_20_fff133_selector)
        dialog.setButtonHeight(40)
        // The callback gets both the dialog and this action, so the result handler can reach the
        // dialog context, fragment, msg and key.
        dialog.setCallback(ConsentBreakUpCallback(dialog, this))
        dialog.show()
    }

}
