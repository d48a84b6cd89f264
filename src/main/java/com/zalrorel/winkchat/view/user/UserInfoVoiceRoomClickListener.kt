/*
 * Lets a profile visitor join the viewed user's voice room once microphone permission is granted.
 * A click requests RECORD_AUDIO through PermissionsUtil. On grant it logs the info_voice_room
 * event, increments the shared BaseAudioRoomActivity.msgID counter and enters the room by
 * result.roomid. When the system will no longer ask, it shows a dialog guiding the user to enable
 * the microphone permission.
 */
package com.zalrorel.winkchat.view.user

import android.Manifest
import android.view.View
import androidx.fragment.app.FragmentActivity

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils

class UserInfoVoiceRoomClickListener(private val view: View, private val time: Int, interval: Int, private val callback: UserInfoActivityUserInfoNetResult, private val result: UserInfo) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        PermissionsUtil.requestPermission(callback.activity, object : PermissionsUtil.OnOkPermissionCallBack() {
            override fun onPermissionOk() {
                // 埋点：加入房间点击
                actionEvent2(callback.activity, "info_voice_room")
                // The counter is static on BaseAudioRoomActivity, so each granted click raises it
                // once for every room screen that reads it.
                BaseAudioRoomActivity.msgID += 1
                RoomUtils.enterRoom(callback.activity, result.roomid)
            }

            override fun onPermissionNotAsking(permission: String) {
                // The cast requires callback.activity to be a FragmentActivity; any other activity
                // type throws ClassCastException here.
                PermissionsUtil.showRemindDialog(callback.activity as FragmentActivity, callback.activity.getString(R.string.Permission_OpenPermissionGuide, callback.activity.getString(R.string.Permission_Micro)))

            }
        }, Manifest.permission.RECORD_AUDIO)
    }
}
