/*
 * Contract for the room's background music player. Its properties hold the player's state, its
 * commands return a Boolean result, and MusicTask plays or pauses the picked song.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia

/**
 * The room's background music: a list of local songs, the one playing, the play mode and the
 * volumes, mixed into the room's audio. musicState is 0 stopped, 1 playing, 2 paused.
 */
interface BackgroundMusicManager {
    val musicList: ArrayList<MeLocalMedia>
    var editMusiced: Boolean
    /**
     * Position in musicList of the current song, which musicTask follows.
     */
    var playIndex: Int

    /** 0 repeats one song, 1 plays the list in turn, 2 at random. */
    var playMusicMode: Int

    /** The repeat switch of the music panel: 1 repeats one song, 0 plays the list in turn. */
    var musicPlayMode: Int
    var musicState: Int
    var backgroundMusicVolume: Int

    /** Volume the music is heard at on this device. */
    var audioVolume: Float

    /** Start the music once the speaker is on again. */
    var musicAutoPlayWhenOverLoop: Boolean

    /** The song at playIndex, or null while none is picked. */
    val musicTask: MusicTask?

    fun initBackgroundMusicManager()

    fun unInitBackgroundMusicManager()

    fun playNextMusic()

    fun pauseAudio(): Boolean

    fun resumeAudio(): Boolean

    /**
     * The defaults let callers pass only path and volume: no loopback, one cycle, replace off.
     */
    fun startAudio(path: String, volume: Float, loopback: Boolean = false, cycle: Int = 1, replace: Boolean = false): Boolean

    fun stopAudio(): Boolean

    fun seekAudio(ms: Long): Boolean

    fun setAudioVolume(volume: Float): Boolean

    /** Plays or pauses the song picked in the list. */
    interface MusicTask {
        fun play()

        fun pause()
    }
}
