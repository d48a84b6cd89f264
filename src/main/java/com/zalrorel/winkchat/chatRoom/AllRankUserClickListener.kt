/*
 * Handles a tap on a ranked user in the all-projects list by opening that user's profile through
 * the adapter's fragment. The click arrives through the onPreventClick override of
 * OnPreventRepeatedClickListener, which is built with the given interval.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * 全部项目榜的用户点击事件
 *
 */
class AllRankUserClickListener( val v: View,
                                private val time: Int,
                                interval: Int,
                                val runItem: AllRankItemBean,
                                val viewFind: ViewFind,
                                private val item: AllRankItemBean,
                                val adapter: AllRankListAdapter) :
    OnPreventRepeatedClickListener(interval) {

    /**
     * Uses the id of runItem, the item captured when the listener was created, and not any state
     * read from the clicked view.
     */
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        //进入个人资料
        adapter.fragment.enterUserInfo(runItem.user.id)
    }
}
