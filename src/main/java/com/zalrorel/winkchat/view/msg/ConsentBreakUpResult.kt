/*
 * Shows the outcome of the breakup consent request. On success it also records the result on the
 * chat message and opens the partner's profile.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService

// Handle break up agree result
class ConsentBreakUpResult(private val observable: INetObserver, observer: INetObserver, private val callback: ConsentBreakUpCallback) :
    NetResult<Boolean>(observer) {

    override fun onSuccess(result: Boolean) {
        // A false result shows the failure toast and goes no further.
        callback.action.fragment.showCustomToast(callback.action.fragment.getString(if (result) R.string.CP_BreakUpSuccess else R.string.CP_BreakUpFailed))
        if (result) {
            // This replaces the message's whole local extension with the single entry key -> 1,
            // and updateIMMessage saves the change through the NIM message service.
            val extension = hashMapOf<String, Any>(callback.action.key to 1)
            callback.action.msg.imMsg.localExtension = extension
            NIMClient.getService(MsgService::class.java).updateIMMessage(callback.action.msg.imMsg)
            // The intent is built with the dialog's context and uses the fragment's sessionId as
            // the account to show.
            callback.action.fragment.startActivity(UserInfoActivity.Builder().setFromChat().setAccount(callback.action.fragment.sessionId).build(callback.dialog.context))
        }
    }

}
