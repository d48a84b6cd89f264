/*
 * Handles the follow-state response while the chat fragment is alive. The peer counts as a friend
 * when the first entry's follow_state is 1 or 2. showOrHideView then refreshes the views.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.model.beans.FollowStateBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.nullSize

class OnResumeFollowObserver(
    private val observable: INetObserver?,
    observer: INetObserver?,
    private val owner: P2PChatFragment
) : NetResult<List<FollowStateBean?>?>(observer) {

    override fun onSuccess(bean: List<FollowStateBean?>?) {
        if (owner.isAlive) {
            // A null or empty list leaves isFriend unchanged, but the views are still refreshed.
            if (nullSize(bean) != 0) {
                owner.isFriend = bean!![0]!!.follow_state == 1
                        || bean[0]!!.follow_state == 2
            }
            owner.showOrHideView()
        }
    }
}
