/*
 * Error callback for the prize wheel that always clears the activity's rotateing flag and handles
 * only the COIN_LOW reason itself.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.utils.showBottomPayDialog

/**
 * A failed wheel spin ends the spin; short of coins, the pay sheet opens.
 */
class GiftErrorHandler(private val activity: RoomPrizeDrawActivity) : (String, Int, Throwable) -> Boolean {
    override fun invoke(reason: String, code: Int, e: Throwable): Boolean {
        activity.rotateing = false
        if (reason == "COIN_LOW") {
            showBottomPayDialog(activity, 32)
            return true
        }
        // Any other reason is left to the caller, which gets false.
        return false
    }
}
