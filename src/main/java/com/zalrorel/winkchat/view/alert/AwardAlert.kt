/*
 * Builds the Award_Got text from the amount and the unit name, and shows it through
 * showTipsOrSuccessDialog with false and an empty callback.
 */
package com.zalrorel.winkchat.view.alert

import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.showTipsOrSuccessDialog

/**
 * Tells the user what an action earned: [amount] coins (type 1) or diamonds (type 2); [scene] names
 * the action.
 */
object AwardAlert {
    fun show(activity: FragmentActivity, scene: String, type: Int, amount: Int) {
        // Only type 2 reads as diamonds; 1 and any other value read as coins.
        val unit = activity.getString(if (type == 2) R.string.Common_Diamond else R.string.Common_Coin)
        activity.showTipsOrSuccessDialog(activity.getString(R.string.Award_Got, amount, unit), false) {}
    }
}
