/*
 * Starts a quick audio call to the current chat partner. The fragment's getChatUserInfoing flag
 * keeps repeated taps from starting a second call while one request is in flight.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.avchat.AudioChatActivity
import com.zalrorel.winkchat.view.BaseActivity

// Handle open audio chat action
class OpenAudioChatAction(val fragment: P2PChatFragment) : () -> Unit {

    override fun invoke() = openAudioChat()

    /**
     * 打开语音聊天
     */
    fun openAudioChat() {
        if (!fragment.isAlive) {
            return
        }
        if (fragment.getChatUserInfoing) {
            return
        }
        // The flag is set before the call, and ResetChatUserInfoingAction clears it when fastCall
        // reports completion.
        fragment.getChatUserInfoing = true
        fragment.activity?.let {
            // The host activity is cast to BaseActivity.
            AudioChatActivity.fastCall(it as BaseActivity, fragment.sessionId, 3, complete = ResetChatUserInfoingAction(this))
        }
    }

}
