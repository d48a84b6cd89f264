/*
 * Handles a tap on an entry in the all-projects ranking list. If the ranked user has a room id,
 * the tap opens that live room through the owning fragment. Otherwise, if the user is not yet
 * followed, it sends a follow request on the io scheduler and hands the result to
 * AllRankFollowObserver on the main thread.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 全部项目榜的进房/关注点击事件
 *
 */
class AllRankFollowClickListener( val v: View,
                                private val time: Int,
                                interval: Int,
                                val runItem: AllRankItemBean,
                                val viewFind: ViewFind,
                                private val item: AllRankItemBean,
                                val adapter: AllRankListAdapter) :
    OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()
        //跳转到直播间,  或者关注动作.
        if (runItem.user.roomid != 0) {
           adapter.fragment.enterLiveRoom(runItem.user.roomid)
        } else {
                // If the user is already followed, the tap does nothing. No unfollow request is
                // sent from here.
                if (!FollowUtil.isFollow(runItem.user.follow_state)){
                    //进行关注
                    val followCall = iPost.follow(runItem.user.id, 0)
                    (adapter.fragment as INetObserver ).let {it ->
                        followCall.
                        subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(AllRankFollowObserver(it,it,this))
                    }
                }

        }
    }


}
