/*
 * Factory that builds a new AvChatStateObserver bound to the given activity on each invoke.
 */
package com.zalrorel.winkchat.avchat

class AvChatStateObserverProvider(val activity: AudioChatActivity) :
    () -> AvChatStateObserver {
    override fun invoke(): AvChatStateObserver {
        return AvChatStateObserver(this)
    }
}
