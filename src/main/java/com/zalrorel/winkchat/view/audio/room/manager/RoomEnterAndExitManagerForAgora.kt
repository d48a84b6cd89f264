/*
 * Overrides only the audio step of entry. The knock and the already-joined case still go to the
 * parent, and releaseRtc leaves the Agora channel before the parent's cleanup. The engine is made
 * at most once per entry, with joinHandler as its event handler. That handler posts through
 * HandlerPool before it touches the manager's state.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.toText
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Enters a room with Agora for the room's audio: after the knock it fetches the channel token and
 * joins the channel of the room's id under the user's account. Where no Agora engine can be made,
 * the room's audio falls back to NIM's AVChat.
 */
class RoomEnterAndExitManagerForAgora private constructor() : RoomEnterAndExitManager() {

    private var engine: RtcEngine? = null

    private val joinHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            // Success sets isComeAudioRoom and emits 4, just as the NIM join does.
            HandlerPool.post {
                isComeAudioRoom = true
                event?.onNext(4)
            }
        }

        override fun onError(err: Int) {
            // Errors after joining are ignored; only an error before the join ends entry with -1.
            if (isComeAudioRoom) return
            HandlerPool.post { notifyEnterRoomResult(-1, R.string.Live_Enterfailed.toText()) }
        }
    }

    override fun enterAudioRoom() {
        if (!knocked || isComeAudioRoom) {
            super.enterAudioRoom()
            return
        }
        // Reuses an engine kept from an earlier attempt. A null from getAgoraRtc means none could
        // be made, so NIM takes over.
        if (engine == null) engine = RtcCapabilitiesManager.getAgoraRtc(joinHandler)
        if (engine == null) {
            joinNimAudio()
            return
        }
        getIPost().getAgoraToken(roomId().toInt())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<String>(RoomInfoManager.getInstance()) {
                override fun onSuccess(result: String) {
                    // The role is set before joining, and the token fetched from the server is the
                    // first join argument.
                    RtcCapabilitiesManager.setRole(1)
                    // A missing user id joins with an empty account.
                    engine?.joinChannelWithUserAccount(result, roomId(), UserManager.getInstance().userId ?: "")
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    notifyEnterRoomResult(-1, R.string.Live_Enterfailed.toText())
                    return true
                }
            })
    }

    override fun releaseRtc() {
        engine?.let {
            // leaveChannel runs only after a successful join. The engine reference is dropped
            // either way, so the next entry makes a new one.
            if (isComeAudioRoom) it.leaveChannel()
            isComeAudioRoom = false
            engine = null
        }
        // With an engine, isComeAudioRoom is already false here, so the parent only destroys
        // RtcCapabilitiesManager. After a NIM fallback the parent leaves that channel.
        super.releaseRtc()
    }

    override fun destroy() {
        super.destroy()
        // The parent's holder only ever holds parent objects, so this class clears its own holder.
        if (instance === this) instance = null
    }

    companion object {
        private var instance: RoomEnterAndExitManagerForAgora? = null

        @JvmStatic
        fun getInstance(): RoomEnterAndExitManagerForAgora = instance ?: RoomEnterAndExitManagerForAgora().also { instance = it }
    }
}
