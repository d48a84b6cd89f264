/*
 * Refreshes the follow state of the users shown in a swipe-card adapter. It sends their ids as
 * JSON to getFollowPeerState and copies each returned follow_state onto the matching user before
 * redrawing.
 */
package com.zalrorel.winkchat.view.swipecard

import android.app.Activity

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.User
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.toJson

object MeetUtil {

    @JvmStatic
    fun onResume(activity: Activity?, list: List<User?>?, adapter: MeetAdapter) {
        if (!UserManager.getInstance().isLogin) return
        // If the activity is null or finishing when the reply arrives, the reply is dropped and
        // the adapter is left alone.
        PostRequest.getPostRequest().getFollowPeerState(list?.map { it?.id }.toJson()).startRequest { it ->
            if (activity == null || activity.isFinishing) return@startRequest
            it?.run {
                forEach { fstate ->
                    list?.also {
                        // Only the first user whose id matches peer_userid is updated.
                        it.firstOrNull { user -> user?.id == fstate?.peer_userid }?.apply {
                            follow_state = fstate.follow_state
                        }
                    }
                }
            }
            // The adapter is redrawn even when the reply is null.
            adapter.notifyDataSetChanged()
        }
    }

}
