/*
 * A NetResult subclass whose onSuccess receives the server's true or false answer for the unlock;
 * the activity is held only to reach its banner and to report the event.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus

import com.youth.banner.Banner

/**
 * Result of a paid (coin) unlock of a profile album item: on success the media is unlocked
 * locally, a refresh keyed by its id is posted and the header banner is redrawn.
 */
class UnlockObserver(observer: INetObserver,
                     private val media: Media,
                     private val activity: UserInfoActivity) : NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean) {
        // A false result leaves the media locked, and nothing is posted, redrawn or reported.
        if (!result) return
        media.locked = false
        // For example, a media with id 42 posts the string refresh-42.
        RxBus2.getInstance().post("refresh-${media.id}")
        activity.findViewById<Banner<*, *>>(R.id.topScrollView).adapter.notifyDataSetChanged()
        activity.actionEvent("btn_unlock_phto", "解锁方式" minus "金币解锁")
    }
}
