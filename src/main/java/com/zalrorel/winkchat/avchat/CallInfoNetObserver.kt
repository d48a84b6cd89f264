/*
 * Handles the server reply that opens a call. On success it stores the call hash, prepares the
 * call events and places a NIM audio call. That call's extendMessage carries the caller's user
 * info and the call hash, and CallAVChatCallback receives its result. On error it turns the
 * message text into a toast, into a dialog offering to join the callee's room, or into a plain
 * delayed close.
 */
package com.zalrorel.winkchat.avchat

import android.graphics.Color
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CallInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.constant.AVChatType
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption
import kotlin.text.contains

class CallInfoNetObserver(private val observable: INetObserver, observer: INetObserver, private val activity: AudioChatActivity) : NetResult<CallInfo>(observer) {

    override fun onSuccess(data: CallInfo?) {
        val callInfo = data as CallInfo
        activity.callHash = callInfo.call_hash
        activity.initCallEvent(true)
        AVChatManager.getInstance().call2(activity.receiveUserInfo.id
                , AVChatType.AUDIO
                , AVChatNotifyOption().apply {
            extendMessage = JSONObject().apply {
                this["userInfo"] = UserManager.getInstance().getUserInfo()
                // Removes the photos, tags and gifts keys from the JSONObject that getJSONObject
                // returns for userInfo.
                this.getJSONObject("userInfo").run {
                    if (this.containsKey("photos")) {
                        this.remove("photos")
                    }
                    if (this.containsKey("tags")) {
                        this.remove("tags")
                    }
                    if (this.containsKey("gifts")) {
                        this.remove("gifts")
                    }
                }
                this.remove("constellationValue")
                this.remove("constellationValueE")
                this["call_hash"] = callInfo.call_hash
            }.toJSONString()

            this.forceKeepCalling = true
        }, CallAVChatCallback(activity))
    }

    /**
     * Returns true for the two cases it handles itself and false otherwise; the exact COIN_LOW
     * match is checked before the INROOM_ substring test.
     */
    override fun onError(code: Int, e: Throwable): Boolean {
        super.onError(code, e)

        return when {
            e.message == "COIN_LOW" -> {
                activity.showCustomToast(activity.getString(R.string.Error_CoinLow))
                activity.finish(3000)
                true
            }

            // Such messages carry a room id after the prefix, which RoomJoinDialogCallback parses
            // if the user confirms. The dialog cannot be dismissed without pressing a button.
            e.message!!.contains("INROOM_") -> {
                RoomConfirmDialog(activity, toText(R.string.Call_Remind)
                        , activity.getString(R.string.Live_CallAnotherIsLivingContent)
                        , toText(R.string.Common_Cancel)
                        , activity.getString(R.string.Live_CallAnotherIsLivingOk))
                        .apply {
                            setButtonBg(R.drawable.dump_item_white_bg, R.drawable.dump_item_blue_bg)
                            setButtonTextColor(Color.parseColor("#333333"), Color.WHITE)
                            setCallback(RoomJoinDialogCallback(e, activity))
                            setCancelable(false)
                            show()
                        }
                true
            }

            else -> {
                // Any other error only closes the activity after 3000 ms, with no toast shown
                // here.
                activity.finish(3000)
                false
            }
        }
    }

    override fun onComplete() {
        super.onComplete()
    }
}
