/*
 * Toggles the silent flag on RoomInfoManager's room data when the answer is true; a toast follows
 * only if the room ended up silent and owner is a BaseActivity.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

/**
 * Result of switching the room's silence after the manager confirmed: once accepted the silence
 * flips, and a room now silent says so.
 */
class SilentToggleResultObserver(observer: INetObserver, private val owner: INetObserver) : NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean) {
        // Without room data the answer is ignored entirely.
        val roomData = RoomInfoManager.getInstance()?.roomData ?: return
        if (!result) return
        // Flips the local value: false becomes true and toasts, true becomes false quietly.
        roomData.silent = !roomData.silent
        if (roomData.silent) (owner as? BaseActivity)?.showCustomToast(R.string.Live_PublicScreenBannedSendMessage.toText())
    }
}
