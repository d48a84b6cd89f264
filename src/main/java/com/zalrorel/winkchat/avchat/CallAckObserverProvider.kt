/*
 * Invoked to create a new CallAckObserver that reaches the activity back through this provider.
 */
package com.zalrorel.winkchat.avchat

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent

class CallAckObserverProvider(val activity: AudioChatActivity) : () -> Observer<AVChatCalleeAckEvent> {
    override fun invoke(): Observer<AVChatCalleeAckEvent> {
        return CallAckObserver(this)
    }
}
