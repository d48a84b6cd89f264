/*
 * Error callback for a StartDonateAction: it clears sendGiftRequesting, opens the pay sheet and
 * returns true only for COIN_LOW, then always calls the action's listener with false.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.utils.showBottomPayDialog

class StartDonateResultCoinOnly(private val action: StartDonateAction):(String, Int, Throwable)->Boolean {
    override fun invoke(reason: String, code: Int, t: Throwable): Boolean {
        action.activity.sendGiftRequesting = false
        return when (reason) {
            "COIN_LOW" -> {
                showBottomPayDialog(action.activity, 32)
                true
            }
            else -> false
        }.also { action.listener(false) }
    }
}
