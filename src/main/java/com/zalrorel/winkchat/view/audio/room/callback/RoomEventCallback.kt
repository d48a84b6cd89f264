/*
 * The event's data is a fastjson JSONObject in the Pair's first slot and the sender's UserInfo in
 * its second; both attachment and Pair are nullable.
 */
package com.zalrorel.winkchat.view.audio.room.callback

import android.util.Pair
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.model.beans.UserInfo
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/**
 * A room event after entry: a NIM notification type with its attachment, or an AppRoomEvent code
 * with the event's data and its sender.
 */
interface RoomEventCallback {
    fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: Pair<JSONObject, UserInfo>?)
}
