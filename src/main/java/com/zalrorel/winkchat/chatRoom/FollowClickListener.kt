/*
 * Handles a click on a rank entry's follow button. A user with a non-zero roomid opens that live
 * room, and otherwise an unfollowed user gets a follow request. The request runs on the io
 * scheduler, and its result comes back on the main thread to FollowResultObserver, which reads
 * user, owner and thisApply from this listener.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import android.widget.LinearLayout
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FollowClickListener(
    private val v: View?, private val time: Int, delay: Int, val thisApply: LinearLayout,
     val user: UserInfo, val owner: RefreshTask
) : OnPreventRepeatedClickListener(delay) {


    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        if(user.roomid!=0){
            //直播中
            owner.fragment.enterLiveRoom(user.roomid)

        }else {
            // An already followed user who is not live gets no request, so the click does nothing.
            if (!FollowUtil.isFollow(user.follow_state)) {
                iPost.follow(user.id, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(FollowResultObserver(owner.fragment, owner.fragment, this))
            }
        }
    }
}
