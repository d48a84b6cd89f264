package com.zalrorel.winkchat.utils

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.net.Uri

/**
 * The app's short sounds: the ring of an incoming call (the device's ringtone, looping), the
 * ring-back tone while a call is placed, the new-message sound and raw sound effects.
 */
class MP3Player private constructor() {
    private var callPlayer: MediaPlayer? = null
    private var ringBack: ToneGenerator? = null

    private fun start(uri: Uri?, loop: Boolean, volume: Float = 1f): MediaPlayer? = try {
        MediaPlayer().apply {
            setDataSource(Utils.getContext(), uri ?: return null)
            isLooping = loop
            setVolume(volume, volume)
            if (!loop) setOnCompletionListener { it.release() }
            prepare()
            start()
        }
    } catch (e: Exception) {
        LogUtil.e("MP3Player", "can't play $uri: $e")
        null
    }

    /**
     * Plays the raw sound [resId] at [volume] (0 to 1), looping when [loop]. It hands back the player, which
     * the caller stops and releases when it loops.
     */
    fun play(resId: Int, loop: Boolean, volume: Float): MediaPlayer? =
        start(Uri.parse("android.resource://${Utils.getContext().packageName}/$resId"), loop, volume)

    @Synchronized
    fun playCallAudio() {
        stopCallAudio()
        callPlayer = start(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), true)
    }

    @Synchronized
    fun stopCallAudio() {
        callPlayer?.run {
            try {
                stop()
            } catch (e: IllegalStateException) {
            }
            release()
        }
        callPlayer = null
    }

    @Synchronized
    fun playCallAudio2() {
        stopCallAudio2()
        ringBack = try {
            ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80).apply { startTone(ToneGenerator.TONE_SUP_RINGTONE) }
        } catch (e: RuntimeException) {
            null
        }
    }

    @Synchronized
    fun stopCallAudio2() {
        ringBack?.run {
            stopTone()
            release()
        }
        ringBack = null
    }

    fun playMessageAudio() {
        start(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), false)
    }

    companion object {
        @get:JvmName("instance")
        val instance: MP3Player by lazy { MP3Player() }

        @JvmStatic
        fun getInstance(): MP3Player = instance
    }
}
