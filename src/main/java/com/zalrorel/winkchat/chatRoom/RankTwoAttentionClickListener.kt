/*
 * Handles the follow buttons of podium places two and three through enterRoomOrFollow, which other
 * callers in the package can share. It either navigates into the user's live room or sends a
 * follow request whose success updates the user and posts an event.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The follow button of places two and three on the podium (place one's is FollowClickListener).
 */
class RankTwoAttentionClickListener(
    private val v: View?, private val time: Int, delay: Int, val thisApply: LinearLayout,
    val user: UserInfo, val owner: RefreshTask
) : OnPreventRepeatedClickListener(delay) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            // A null view is only reported; the action below still runs.
            uploadNullPointerException()
        }
        enterRoomOrFollow(owner.fragment, user)
    }
}

/**
 * Opens the room of a live user, else follows a user not followed yet. The follow's
 * AttentionChangedEvent loads the leaderboard again, which shows the new follow state.
 */
internal fun enterRoomOrFollow(fragment: AllRankListItemFragment, user: UserInfo) {
    // A nonzero roomid means the user is live, and this wins over following: a live user is never
    // followed from here.
    if (user.roomid != 0) {
        fragment.enterLiveRoom(user.roomid)
    } else if (!FollowUtil.isFollow(user.follow_state)) {
        iPost.follow(user.id, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<FollowBean>(fragment) {
                override fun onSuccess(result: FollowBean) {
                    // Stored on the same UserInfo the podium holds, so a later click sees the user
                    // as followed.
                    user.follow_state = result.follow_state
                    showToast(R.string.IM_followSuccess)
                    RxBus2.getInstance().post(AttentionChangedEvent())
                }
            })
    }
}
