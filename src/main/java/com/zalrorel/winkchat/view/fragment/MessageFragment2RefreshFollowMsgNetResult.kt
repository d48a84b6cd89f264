/*
 * Handles the follow-state response for a batch of pushed users in MessageFragment2. For each
 * state it either asks the fragment to requestFollow that user or drops the user's stored record
 * through removeAddFriendedChatRecordBySp. The INetObserver and is passed to the NetResult base.
 */
package com.zalrorel.winkchat.view.fragment

import com.zalrorel.winkchat.model.beans.FollowStateBean
import com.zalrorel.winkchat.model.beans.PushUserBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult

class MessageFragment2RefreshFollowMsgNetResult(
    private val observable: INetObserver?,
    and: INetObserver,
    private val fragment: MessageFragment2,
    private val pushUserBeans: MutableList<PushUserBean>
) : NetResult<Any>(
    and
) {
    override fun onSuccess(data: Any?) {
        // An unchecked cast, and a null data skips the whole loop.
        val followStateBeans = data as MutableList<FollowStateBean?>?
        if (null != followStateBeans) {
            // Entry i of the response pairs with pushUserBeans[i]. So the two lists must share the
            // same order.
            for (chao in followStateBeans.withIndex()) {
                // A null entry counts as follow_state 0. Only 3 triggers requestFollow. Any other
                // value removes the stored record.
                if (chao.value?.follow_state ?:0 == 3) {
                    // getOrNull passes null when pushUserBeans is shorter than the response.
                    fragment.requestFollow(pushUserBeans.getOrNull(chao.index))
                } else {
                    // get, unlike the getOrNull above, throws IndexOutOfBoundsException when
                    // pushUserBeans is shorter than the response.
                    fragment.removeAddFriendedChatRecordBySp(pushUserBeans.get(chao.index).user.id)
                }
            }
        }
    }
}
