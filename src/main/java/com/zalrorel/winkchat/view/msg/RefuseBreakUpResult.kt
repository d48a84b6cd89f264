/*
 * Reports the outcome of refusing a breakup proposal. When the server returns true, it stores key
 * -> 1 in the chat message's local extension.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService

// Handle refuse break up proposal result
class RefuseBreakUpResult(
    private val observable: INetObserver,
    observer: INetObserver,
    private val callback: RefuseBreakUpCallback
) : NetResult<Boolean>(observer) {

    override fun onSuccess(result: Boolean) {
        // The success toast appears for both true and false results. Only true updates the
        // message.
        callback.fragment.showCustomToast(callback.fragment.getString(R.string.CP_RefuseBreakUpSuccess))
        if (result) {
            // This replaces the whole local extension map, then saves the message through the NIM
            // message service.
            val extension = hashMapOf<String, Any>(callback.key to 1)
            callback.msg.imMsg.localExtension = extension
            NIMClient.getService(MsgService::class.java).updateIMMessage(callback.msg.imMsg)
        }
    }
}
