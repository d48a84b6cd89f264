/*
 * Clears the silent flag on the room data that RoomInfoManager holds when the request answers
 * true; a false answer or absent room data changes nothing.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

/**
 * Result of lifting the room's silence: once accepted, everyone may post again.
 */
class SilentToggleObserver(observer: INetObserver, private val owner: INetObserver) : NetResult<Boolean>(observer) {
    override fun onSuccess(result: Boolean) {
        if (result) RoomInfoManager.getInstance()?.roomData?.silent = false
    }
}
