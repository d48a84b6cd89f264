/*
 * Makes a tap on the view given to initView dismiss the activity's rule dialog.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.listener.InitView

class RankRuleInitView(
    private val activity: AllRankListActivity
) : InitView {
    override fun initView(view: View) {
        view.setOnClickListener(RankRuleDismissListener(activity, 500))
    }
}
