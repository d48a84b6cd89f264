/*
 * Receives each incoming call reported by the NIM AVChat SDK and decides how to answer it. A call
 * whose extra equals a non-empty YxManager.lastChatExtra is dropped. Video or unknown-type calls,
 * and audio calls that arrive while a call is already active outside a voice room, get control
 * command 9 sent back and show nothing. Any other call either raises an incoming-call dialog on
 * the current BaseActivity while a room exists, or opens AudioChatActivity with the call under
 * "chat_data". YxManager registers this object in init and unregisters it in destroy.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.avchat.AudioChatActivity
import com.zalrorel.winkchat.module.chat.call.PhoneCallStateObserver
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.constant.AVChatType
import com.netease.nimlib.sdk.avchat.model.AVChatData

object IncomingObserver : Observer<AVChatData> {
    override fun onEvent(data: AVChatData) {
        // The comparison only runs for a non-empty lastChatExtra, so any extra passes while the
        // field is still empty.
        if (YxManager.lastChatExtra.isNotEmpty()) {
            if (YxManager.lastChatExtra == data.extra) {
                return
            }
        }
        "${data.account}:${data.chatId}".e("收到通话")
        // The type check comes before any busy check, so a video call is answered with the command
        // even when the line is free.
        if (data.chatType == AVChatType.VIDEO || data.chatType == AVChatType.UNKNOWN) {//做消息返回
            "低版本的视频来电".e("收到通话")
            AVChatManager.getInstance().sendControlCommand(data.chatId, 9, null)//将视频通话的暂时忙碌反馈给对面
        } else {
            // The line counts as busy if any of these holds: the phone is not IDLE,
            // AudioChatActivity reports chatting, or the SDK holds a non-zero current chat id.
            val isCallBusy = PhoneCallStateObserver.getInstance().phoneCallState != PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                    || AudioChatActivity.chatting
                    || AVChatManager.getInstance().currentChatId != 0L//正在通话中
            // A non-null RoomInfoManager instance means the user is inside a voice room.
            val isRoomBusy = RoomInfoManager.getInstance() != null//房间中
            // A busy line is turned away only outside a room. Inside a room the call always
            // reaches the dialog branch, busy or not.
            if (isCallBusy && !isRoomBusy) {
                "占线中".e("收到通话")
                AVChatManager.getInstance().sendControlCommand(data.chatId,9,null)
            } else {
                // The current activity decides how the call screen is opened: an in-room dialog, a
                // new task, or a screen on top of this activity.
                val curActivity = AppManager.getAppManager().currentActivity()//获取当前在显示的Activity
                if (isRoomBusy) {//在房间中时弹出来电提示
                    (curActivity as BaseActivity).showIncomingDialog(data)
                } else {
                    "$curActivity".e("test")
                    // With no activity showing, the call screen starts from the application
                    // context. Android requires FLAG_ACTIVITY_NEW_TASK for a start from a
                    // non-activity context.
                    if (curActivity == null) {
                        val intent = Intent(SampleApplicationLike.getApp(), AudioChatActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)//需要激活
                        intent.putExtra("chat_data", data)
                        SampleApplicationLike.getApp().startActivity(intent)
                    } else {
                        val audioVideo = Intent(curActivity, AudioChatActivity::class.java)
                        audioVideo.putExtra("chat_data", data)
                        // CLEAR_TOP reuses an AudioChatActivity already in the task and removes
                        // the activities above it, so a second call screen is not stacked.
                        audioVideo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        curActivity.startActivity(audioVideo)
                    }

                }
            }
        }
    }


}
