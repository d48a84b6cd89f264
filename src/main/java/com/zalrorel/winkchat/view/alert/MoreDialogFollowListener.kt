/*
 * Handles the follow button of the more menu: it closes the menu, then toggles following of the
 * feed's author. When the author's follow_state is 1 or 2 it sends a follow request marked as
 * unfollow; otherwise it calls FollowUtil.follow. Either way, the new state is posted on RxBus2 as
 * a FeedStateBusBean keyed by the feed's user_id.
 */
package com.zalrorel.winkchat.view.alert

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.follow.FollowUtil

internal class MoreDialogFollowListener(private val initView: MoreDialogInitView) : View.OnClickListener {
    override fun onClick(v: View?) {
        val moreDialog = initView.moreDialog
        moreDialog.dismiss()
        val feed = moreDialog.feed
        val user = feed?.user
        var id = ""
        id = user?.id ?: ""
        // A null feed or user falls to the follow branch with an empty id.
        if (user != null && user.follow_state == 1 || user != null && user.follow_state == 2) {
            // Already followed: unfollow the user
            val dsl = INetDSL<FollowBean>()
            dsl.function = iPost.follow(id, 1)
            dsl.success {
                showToast(R.string.Chat_UnfollowSuccess)
                // A missing response or state is posted as 0.
                val state = it?.follow_state ?: 0
                RxBus2.getInstance().post(FeedStateBusBean(moreDialog.feed?.user_id, state))
            }
            private_start(dsl, moreDialog.context)
        } else {
            // The callback receives the resulting follow state and broadcasts it the same way as
            // the unfollow branch.
            FollowUtil.follow(moreDialog.context, id) {
                RxBus2.getInstance().post(FeedStateBusBean(moreDialog.feed?.user_id, it))
            }

        }


    }
}
