/*
 * Handles the callee's answer to an outgoing call for the activity reached through its provider.
 * Busy and reject both stop the alert countdown, store a local avchat message for the receiving
 * user and close the activity. Agree stops the countdown, turns on the speaker and moves the
 * activity into the chatting state. A null event and every other event type are ignored.
 */
package com.zalrorel.winkchat.avchat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.YxManager
import com.zalrorel.winkchat.utils.extend.e
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent

class CallAckObserver(
    val provider: CallAckObserverProvider,
) : Observer<AVChatCalleeAckEvent> {
    override fun onEvent(ackEvent: AVChatCalleeAckEvent?) {
        val event = ackEvent?.event
        // A null ack, or an ack without an event, falls through with no effect.
        if (event != null) {
            when (event) {
                // The busy and reject branches differ only in the stored text and in whether the
                // countdown is cancelled before or after the insert.
                AVChatEventType.CALLEE_ACK_BUSY -> {
                    e("\u5bf9\u65b9\u5fd9",provider.activity.TAG)
                    provider.activity.callAlertCountTime?.cancel()
                    YxManager.insertMessage(
                        true,
                        provider.activity.receiveUserInfo.id,
                        "avchat", provider.activity.getString(R.string.GoMatch_Title)
                    )
                    provider.activity.finish()
                }
                AVChatEventType.CALLEE_ACK_REJECT -> {
                    e("\u5bf9\u65b9\u62d2\u7edd",provider.activity.TAG)
                    YxManager.insertMessage(
                        true,
                        provider.activity.receiveUserInfo.id,
                        "avchat", provider.activity.getString(R.string.Chat_CallOppisiteBusy)
                    )
                    provider.activity.callAlertCountTime?.cancel()
                    provider.activity.finish()
                }
                AVChatEventType.CALLEE_ACK_AGREE -> {
                    e("\u5bf9\u65b9\u63a5\u542c",provider.activity.TAG)
                    provider.activity.callAlertCountTime?.cancel()
                    // Speaker output is switched on through the SDK singleton before the activity
                    // enters the chatting state.
                    val avChatManager = AVChatManager.getInstance()
                    avChatManager.setSpeaker(true)
                    provider.activity.initChatting()
                }
                else -> {

                }
            }
        }
    }
}
