/*
 * The object is itself a suspend block on CoroutineScope, so it can be passed wherever a coroutine
 * builder takes one. invoke hands the stored fragment, views, list and adapter to
 * AllRankRefresher.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine that loads one page of a leaderboard (scope 1 day, 2 week) into its header view
 * and rows.
 */
class AllRankDataLoader(
    private val fragment: AllRankListItemFragment,
    private val scope: Int,
    private val headerView: View?,
    private val items: List<AllRankItemBean>,
    private val adapter: BaseLtAdapterOneType<AllRankItemBean>,
    private val listView: LTRecyclerView
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // On the JVM both list types are java.util.List, so this cast never fails. items must
        // really be mutable, or a write by the refresher throws. A null headerView throws
        // NullPointerException here.
        AllRankRefresher(fragment, scope, headerView!!, items as MutableList<AllRankItemBean>, adapter, listView).refresh()
    }
}
