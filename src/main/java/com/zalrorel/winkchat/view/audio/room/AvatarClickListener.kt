/*
 * Handles a click on the main-seat avatar, with repeated clicks filtered by preventTime. It reads
 * seat 0 from the RoomInfoManager singleton and either asks the activity to request the mic or
 * opens the seated user's profile.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class AvatarClickListener(private val clickedView: View, private val time: Int, preventTime: Int, private val activity: AudienceAudioRoomActivity):OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        if (RoomInfoManager.getInstance() == null) {
            activity.finish()
        } else {
            // An empty id means seat 0 is vacant; this includes the fallback taken when seats, the
            // user or the id is null.
            val id = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
            if (id == "") {
                //主位置没人时申请连麦
                activity.doOnEmptyMicrClick(-1)
            } else {
                //主位置有人时跳转到个人详情
                val user = RoomInfoManager.getInstance().roomData.seats[0].user
                activity.onAvatarClick(user!!.id)
            }
        }
    }
}
