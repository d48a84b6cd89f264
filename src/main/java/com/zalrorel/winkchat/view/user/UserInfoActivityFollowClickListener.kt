/*
 * A click listener for the follow button on a profile. After the login check, it asks FollowUtil
 * to follow curAccount, with the activity as the network observer. From the callback it updates
 * the page and the stored userInfo, then posts AttentionChangedEvent through RxBus2.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil

class UserInfoActivityFollowClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val activity: UserInfoActivity
) : OnPreventRepeatedClickListener(interval) {

    /**关注*/
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        // When judgeLogin returns false, the click ends here and no follow request is sent.
        if (!activity.judgeLogin()) {
            return
        }
        // curAccount must be set before this click, or the !! throws; the callback receives the
        // new follow state.
        FollowUtil.follow(activity as INetObserver, activity.curAccount!!) {
            // Only a followed result hides the button and sets follow_state to 1; the change event
            // is posted either way.
            if (FollowUtil.isFollow(it)) {
                activity.findViewById<LinearLayout>(R.id.llAttention).visibility = View.GONE
                // When userInfo is null, only the button is hidden.
                activity.userInfo?.follow_state = 1
            }
            RxBus2.getInstance().post(AttentionChangedEvent())
        }
    }

}
