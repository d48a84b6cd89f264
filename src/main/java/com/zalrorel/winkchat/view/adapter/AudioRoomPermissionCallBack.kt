/*
 * Runs after the microphone permission request started from a message row. On grant it logs an
 * event, bumps BaseAudioRoomActivity.msgID, looks up the row's record by the stored position and
 * enters that record's room. When the permission will no longer be asked, it shows a reminder
 * dialog instead.
 */
package com.zalrorel.winkchat.view.adapter

import androidx.fragment.app.FragmentActivity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils

/**
 * 语音房权限回调
 */
internal class AudioRoomPermissionCallBack(
    private val adapter: MessageAdapter,
    private val activity: BaseActivity,
    private val position: Int
) : PermissionsUtil.OnOkPermissionCallBack() {

    override fun onPermissionOk() {
        actionEvent2(activity, "info_voice_room")
        BaseAudioRoomActivity.msgID++
        val t = adapter.list[position]
        // If the entry at the stored position is null, it is reported and no room is entered.
        if (t == null) {
            uploadNullPointerException()
            return
        }

        //进入房间
        RoomUtils.enterRoom(activity, t.roomId)
    }

    //权限提醒
    override fun onPermissionNotAsking(permission: String) {
        PermissionsUtil.showRemindDialog(
            (activity as FragmentActivity),
            format(R.string.Permission_OpenPermissionGuide, toText(R.string.Permission_Micro))
        )
    }
}
