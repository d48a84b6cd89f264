/*
 * Callbacks for the room's background music: play state, list position, progress, end of a song,
 * errors and who is speaking. Extending ListenersInterface lets the event distribution utility
 * hold these listeners and call them.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.utils.InterfaceEventDistributionUtil

/**
 * Background music events; BackgroundMusicManagerImpl hands each to every registered listener.
 * onPlayStateUI(true) shows the paused state.
 */
interface BackgroundMusicListener : InterfaceEventDistributionUtil.ListenersInterface<BackgroundMusicListener> {
    fun onPlayStateUI(isPlayStatus: Boolean)

    fun onPlayIndexUpdate(position: Int)

    fun onMusicListEmptyed()

    fun onPlayAudioFinish()

    fun onPlayAudioProgress(duration: Long, currentPosition: Long)

    fun onPlayAudioError()

    fun onPlayAudioSuccess()

    fun onReportSpeaker(meSpeak: Int?, speakers: MutableMap<String, Int>?)
}
