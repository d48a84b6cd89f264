package com.zalrorel.winkchat.view.msg

// Reset the audio chat request flag
class ResetChatUserInfoingAction(private val action: OpenAudioChatAction) : () -> Unit {

    override fun invoke() = reset()

    fun reset() {
        // Clearing the flag lets a later audio chat attempt go through after a failed call.
        action.fragment.getChatUserInfoing = false
    }
}
