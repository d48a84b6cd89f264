/*
 * Forwards the call to AudioChatActivity.fastCall, passing only the session id and the fixed value
 * 3.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.avchat.AudioChatActivity
import com.zalrorel.winkchat.view.BaseActivity

/**
 * Screens a chat opens.
 */
object IntentManager {
    /**
     * Calls the chat's other user, from the chat page (3).
     */
    fun startVideoChat(activity: BaseActivity, sessionId: String, sessionName: String) {
        AudioChatActivity.fastCall(activity, sessionId, 3)
    }
}
