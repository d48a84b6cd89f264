/*
 * Holds no state: each read of phoneCallState asks AudioManager for its current mode, so the
 * answer is fresh at every call. One shared instance is created when the companion loads.
 */
package com.zalrorel.winkchat.module.chat.call

import android.content.Context
import android.media.AudioManager
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

/**
 * The phone's own call state, read from the audio mode: an app call that comes in while the phone
 * rings or is in a call finds the line busy.
 */
class PhoneCallStateObserver private constructor() {
    enum class PhoneCallStateEnum { IDLE, INCOMING_CALL, IN_CALL }

    /**
     * MODE_RINGTONE maps to INCOMING_CALL and MODE_IN_CALL to IN_CALL. Every other mode,
     * MODE_IN_COMMUNICATION included, counts as IDLE.
     */
    val phoneCallState: PhoneCallStateEnum
        get() = when ((SampleApplicationLike.getApp().getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode) {
            AudioManager.MODE_RINGTONE -> PhoneCallStateEnum.INCOMING_CALL
            AudioManager.MODE_IN_CALL -> PhoneCallStateEnum.IN_CALL
            else -> PhoneCallStateEnum.IDLE
        }

    companion object {
        private val instance = PhoneCallStateObserver()

        @JvmStatic
        fun getInstance() = instance
    }
}
