/*
 * Opens the profile of a leaderboard row's user on a tap, taking the user id from runItem and
 * leaving navigation to the adapter's rankFragment.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * The avatar of a row of AllRankListItemAdapter: opens the user's profile.
 */
class RankItemClickListener(
    val v: View, private val time: Int, interval: Int, val runItem: AllRankItemBean,
    val viewFind: ViewFind, private val item: AllRankItemBean, val adapter: AllRankListItemAdapter
) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        // A null view is only reported; the profile still opens.
        v ?: uploadNullPointerException()
        adapter.rankFragment.enterUserInfo(runItem.user.id)
    }
}
