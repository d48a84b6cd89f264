/*
 * Receives the result of a follow request started by AllRankFollowClickListener. On success it
 * shows a toast, stores the returned follow state on the tapped item, and broadcasts
 * AttentionChangedEvent so the ranking pages reload.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.showToast

/**
 * outer is kept so onSuccess can reach the tapped item through outer.runItem. Only observer is
 * passed to NetResult.
 */
class AllRankFollowObserver(val observable: INetObserver,observer: INetObserver,
                            val outer: AllRankFollowClickListener) : NetResult<FollowBean>(observer) {
    override fun onSuccess(obj: FollowBean) {

        // The follow_state from the response is written back to the list item.
        showToast(R.string.IM_followSuccess)
        outer.runItem.user.follow_state = obj.follow_state
        //关注成功后,通知刷新界面.
        RxBus2.getInstance().post(AttentionChangedEvent())
    }
}
