/*
 * Receives room details after the user chooses to join the callee's room, then closes the call
 * screen and enters that room.
 */
package com.zalrorel.winkchat.avchat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.view.audio.room.util.enterRoom

class RoomInfoNetObserver(private val observable: INetObserver, observer: INetObserver, private val activity: AudioChatActivity) : NetResult<ChatRoomBean>(observer) {

    override fun onSuccess(data: ChatRoomBean?) {
        val roomBean = data as ChatRoomBean
        // The call activity is finished before enterRoom starts the room from it.
        activity.finish()
        enterRoom(activity, roomBean)
    }

    /**
     * A failure shows a toast, closes the activity after 2000 ms and returns true to mark the
     * error as handled.
     */
    override fun onError(code: Int, e: Throwable): Boolean {
        super.onError(code, e)
        activity.showCustomToast(activity.getString(R.string.Live_GetRoomInfoFailed))
        activity.finish(2000)
        return true
    }

    override fun onComplete() {
        super.onComplete()
    }

}
