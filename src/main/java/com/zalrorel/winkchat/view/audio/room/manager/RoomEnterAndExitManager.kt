/*
 * Audio-room entry and exit over BaseRoomEnterAndExitManager, using NIM AVChat for audio. The
 * first enterAudioRoom call only marks the knock. A later call joins the audio channel, and once
 * audio is in it emits 4. Leaving first tells the listeners, then exits the chat room and destroys
 * RoomInfoManager; releaseRtc leaves the channel. getInstance keeps one object until destroy
 * clears it.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import android.util.Pair
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.model.Balance
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.constant.AVChatType
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.chatroom.ChatRoomService

/**
 * Enters and leaves a room with NIM's AVChat for the room's audio. Entry knocks first (step 3),
 * then joins the audio channel of the room's id as a listener and goes on to the chat room (step
 * 4).
 */
open class RoomEnterAndExitManager protected constructor() : BaseRoomEnterAndExitManager() {

    /**
     * Set by the first enterAudioRoom and never reset here, so every later call on this object
     * skips the knock.
     */
    protected var knocked = false

    /**
     * The channel name is the room id as text; the Agora subclass turns it back into an int for
     * its token request.
     */
    protected fun roomId() = RoomInfoManager.getInstance().chatRoomInfo.roomid.toString()

    override fun enterAudioRoom() {
        if (!knocked) {
            knocked = true
            event?.onNext(3)
            return
        }
        // Audio is already joined, so a repeat call goes straight to step 4 without joining again.
        if (isComeAudioRoom) {
            event?.onNext(4)
            return
        }
        joinNimAudio()
    }

    protected fun joinNimAudio() {
        val avChat = AVChatManager.getInstance()
        // RTC is enabled and the audience role set before joining, so the user joins as a
        // listener.
        avChat.enableRtc()
        avChat.enableAudienceRole(true)
        avChat.joinRoom2(roomId(), AVChatType.AUDIO, object : AVChatCallback<AVChatData> {
            override fun onSuccess(data: AVChatData?) {
                isComeAudioRoom = true
                event?.onNext(4)
            }

            override fun onFailed(code: Int) {
                // Both failure paths report -1 with the same text. isComeAudioRoom stays false, so
                // a retry joins again.
                notifyEnterRoomResult(-1, R.string.Live_Enterfailed.toText())
            }

            override fun onException(exception: Throwable?) {
                notifyEnterRoomResult(-1, R.string.Live_Enterfailed.toText())
            }
        })
    }

    override fun notifyEnterRoomResult(code: Int, cause: String) {
        super.notifyEnterRoomResult(code, cause)
        // The base hears the result first, then the single enter listener.
        enterRoomListener?.onEnterRoomResult(code, cause)
    }

    /**
     * Listeners hear the result while the room is still held. Unless leaving failed (-1), the chat
     * room is left and the room torn down afterwards, which releases the audio.
     */
    override fun notifyLeaveRoomResult(code: Int, data: Pair<Balance?, Throwable?>?) {
        val roomInfoManager = RoomInfoManager.getInstance()
        leaveRoomListeners?.forEach { it.onLeaveRoomResult(code, data) }
        // The null check comes after the listeners, so they are told even when there is nothing
        // left to tear down.
        if (code == -1 || roomInfoManager == null) return
        if (isComeChatRoom) {
            NIMClient.getService(ChatRoomService::class.java).exitChatRoom(roomInfoManager.chatRoomInfo.roomid.toString())
            isComeChatRoom = false
        }
        roomInfoManager.destroy()
    }

    override fun releaseRtc() {
        // Leaves and disables RTC only after a successful join; RtcCapabilitiesManager is
        // destroyed either way.
        if (isComeAudioRoom) {
            AVChatManager.getInstance().leaveRoom2(roomId(), null)
            AVChatManager.getInstance().disableRtc()
            isComeAudioRoom = false
        }
        RtcCapabilitiesManager.destroy()
    }

    override fun destroy() {
        super.destroy()
        // Clears the holder only when it points at this object, so destroying an old object cannot
        // drop a newer one.
        if (instance === this) instance = null
    }

    companion object {
        private var instance: RoomEnterAndExitManager? = null

        @JvmStatic
        fun getInstance(): RoomEnterAndExitManager = instance ?: RoomEnterAndExitManager().also { instance = it }
    }
}
