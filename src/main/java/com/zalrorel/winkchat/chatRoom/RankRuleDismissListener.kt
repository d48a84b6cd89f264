/*
 * Dismisses the activity's current rule dialog when the view it is attached to is clicked, passing
 * the given time to OnPreventRepeatedClickListener.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class RankRuleDismissListener(
    private val activity: AllRankListActivity,
    time: Int
) :
    OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The safe call makes a click do nothing when no dialog has been shown yet.
        activity.ruleDialog?.dismiss()
    }
}
