/*
 * Handles hang-up events for the activity reached through its provider; other event types are only
 * logged. If the account that hung up matches avChatData's account, a cancel message is stored
 * under that account. Any other account stores a busy message under the receiving user and stops
 * the alert countdown. Both paths finish the activity.
 */
package com.zalrorel.winkchat.avchat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.extend.e
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent

class CallHangupObserver(
    val provider: CallHangupObserverProvider,
) : Observer<AVChatCommonEvent> {
    override fun onEvent(commonEvent: AVChatCommonEvent?) {
        // commonEvent must not be null, because this log line dereferences it with !!.
        e("\u7535\u8bdd\u52a8\u4f5c\uff1a${commonEvent!!.event},${commonEvent!!.account}",provider.activity.TAG)
        if (commonEvent?.event == AVChatEventType.PEER_HANG_UP) {
            if (commonEvent?.account == provider.activity.avChatData!!.account) {
                YxManager.insertMessage(
                    false,
                    provider.activity.avChatData!!.account,
                    "avchat", provider.activity.getString(R.string.Call_OtherCancel)
                )
                provider.activity.finish()
            }else{
                YxManager.insertMessage(
                    true,
                    provider.activity.receiveUserInfo.id,
                    "avchat", provider.activity.getString(R.string.Chat_CallOppisiteBusy)
                )
                provider.activity.callAlertCountTime?.cancel()
                provider.activity.finish()
            }
        }
    }
}
