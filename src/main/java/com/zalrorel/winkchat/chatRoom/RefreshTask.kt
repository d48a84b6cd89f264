/*
 * Gives the podium's listeners and countdown one read-only view of a leaderboard load: fragment,
 * rows, list and scope; the aliases below map the refresher's names onto shared types.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

/**
 * One load of a leaderboard page (AllRankRefresher), as its podium listeners and its countdown see
 * it: the fragment, the page's header view, its rows and list, and the page's scope (1 day, 2
 * week).
 */
interface RefreshTask {
    val fragment: AllRankListItemFragment
    val view: View
    val items: List<AllRankItemBean>
    val allRankAdapter: BaseLtAdapterOneType<AllRankItemBean>
    val scope: Int
    val listView: LTRecyclerView
}

// The podium's parts under the names AllRankRefresher gives them.
typealias RankDelayRunnable = RefreshCountdown
/**
 * Places one and three share EnterUserInfoListener and places two and three share the follow
 * listener, so changing either type changes both places.
 */
typealias RankOneHeaderClickListener = EnterUserInfoListener
typealias RankTwoHeaderClickListener = EnterUserInfoListenerB
typealias RankThreeHeaderClickListener = EnterUserInfoListener
typealias RankOneAttentionClickListener = FollowClickListener
typealias RankThreeAttentionClickListener = RankTwoAttentionClickListener
