/*
 * Fetches one page of the prize wheel history and hands the checked reply to a callback.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.RoomPrizeDrawHistory
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main

/**
 * The user's wheel history, a page of 20 from [offsetId] (0 for the newest).
 */
internal fun RoomPrizeDrawActivity.boxWheelHistory(offsetId: Int = 0, userId: String? = null, onSuccess: (List<RoomPrizeDrawHistory?>?) -> Unit) {
    main {
        // The page size is fixed at 20 and offsetId is widened to Long. onSuccess gets what
        // checkAndGet returns for this activity.
        onSuccess(iPost.searchWheelBills(offsetId.toLong(), 20).checkAndGet(this@boxWheelHistory))
    }
}
