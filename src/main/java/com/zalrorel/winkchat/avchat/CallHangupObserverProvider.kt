/*
 * Invoked to create a new CallHangupObserver that reaches the activity back through this provider.
 */
package com.zalrorel.winkchat.avchat

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent

class CallHangupObserverProvider(val activity: AudioChatActivity) :
    () -> Observer<AVChatCommonEvent> {
    override fun invoke(): Observer<AVChatCommonEvent> {
        return CallHangupObserver(this)
    }
}
