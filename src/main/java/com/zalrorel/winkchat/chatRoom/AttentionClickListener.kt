/*
 * The base class receives the interval and guards against repeated clicks. onPreventClick holds
 * only the action.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * The button of a row of AllRankListItemAdapter: opens the user's room while they are live, else
 * follows them.
 */
class AttentionClickListener(
    val v: View, private val time: Int, interval: Int, val runItem: AllRankItemBean,
    val viewFind: ViewFind, private val item: AllRankItemBean, val adapter: AllRankListItemAdapter
) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        // The user comes from runItem, the bean this listener was built with. The fragment is read
        // from the adapter at click time.
        enterRoomOrFollow(adapter.rankFragment, runItem.user)
    }
}
