/*
 * Every method body is empty, so a subclass that overrides nothing reacts to nothing. The nullable
 * parameters are passed through unread.
 */
package com.zalrorel.winkchat.module.chat.call

import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite

/**
 * An AVChat state observer that ignores every event; subclasses override the ones they handle.
 */
open class SimpleAVChatStateObserver : AVChatStateObserverLite {
    override fun onCallEstablished() {}

    /**
     * account may be null, and event is an SDK code that is not read here.
     */
    override fun onUserLeave(account: String?, event: Int) {}

    override fun onLeaveChannel() {}

    override fun onAudioMixingEvent(event: Int) {}

    override fun onAudioMixingProgressUpdated(progressMs: Long, durationMs: Long) {}

    /**
     * speakers may be null, so an override must check it before reading the energies.
     */
    override fun onReportSpeaker(speakers: MutableMap<String, Int>?, mixedEnergy: Int) {}

    override fun onAudioEffectPreload(effectId: Int, result: Int) {}

    override fun onAudioEffectPlayEvent(effectId: Int, event: Int) {}
}
