package com.zalrorel.winkchat.module.chat.call

import android.media.AudioManager
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

/**
 * The phone's own call state, read from the audio mode: a call ringing or going on on the phone keeps the app
 * from taking a call of its own.
 */
class PhoneCallStateObserver private constructor() {
    enum class PhoneCallStateEnum { IDLE, INCOMING_CALL, IN_CALL }

    val phoneCallState: PhoneCallStateEnum
        get() = when (SampleApplicationLike.getApp().getSystemService(AudioManager::class.java).mode) {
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
