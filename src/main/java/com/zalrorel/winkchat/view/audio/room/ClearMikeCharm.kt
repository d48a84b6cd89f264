/*
 * Asks the server to clear the charm on one mic seat, sending the room id and the zero-based index
 * shifted to a one-based seat number.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost

internal suspend fun AudienceAudioRoomActivity.clearMikeCharm(index: Int) {
    iPost.clearMiccharm(roomId, index + 1).checkAndGet()
}
