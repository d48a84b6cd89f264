/*
 * Follows the user whose message was tapped, through a click listener that blocks repeated taps
 * within the given delay, and plays the supplied exit animation once the follow succeeds.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.AnimatorSet
import android.view.View
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowUtil

class FollowMsgClickListener(private val view: View, private val time: Int, delay: Int, private val activity: AudienceAudioRoomActivity, private val userInfo: UserInfo, private val outAnim : AnimatorSet) : OnPreventRepeatedClickListener(delay) {
    /**
     * 触发点击事件，请使用此方法
     */
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The callback acts only while the activity is not finishing: if the result shows the user
        // is now followed and the animation is idle, it cancels the pending followAnim task in
        // HandlerPool and starts outAnim.
        FollowUtil.follow(activity, userInfo.id) {
            if (!activity.isOnFinish) {
                if (FollowUtil.isFollow(it!!) && !outAnim.isRunning()) {
                    HandlerPool.remove("followAnim")
                    outAnim.start()
                }
            }
        }
    }

}
