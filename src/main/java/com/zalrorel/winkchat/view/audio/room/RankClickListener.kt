/*
 * Starts AllRankListActivity on a tap with a plain intent that carries no extras. The audio room
 * activity is not finished, so it stays underneath.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.chatRoom.AllRankListActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class RankClickListener(private val activity: BaseAudioRoomActivity, time: Int) : OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()

        activity.startActivity(Intent(activity, AllRankListActivity::class.java))
    }
}
