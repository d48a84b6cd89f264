/*
 * Keeps one shared background-music playlist and drives the RTC engine's audio mixing from it.
 * Assigning playIndex is the central trigger: its observer starts the song at that index according
 * to playMusicMode, or stops mixing when the index is out of range, unless editMusiced asks it to
 * skip once. The list's remove and clear overrides, playNextMusic and the engine callbacks wired
 * in initBackgroundMusicManager all move playback by assigning playIndex. Listener notifications
 * go out through the listeners proxy. initBackgroundMusicManager must run before engine events can
 * arrive, and unInitBackgroundMusicManager detaches the callbacks and restores the defaults.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.InterfaceEventDistributionUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.db.ExitMusicBean
import java.lang.reflect.Proxy
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

object BackgroundMusicManagerImpl : BackgroundMusicManager {

    /**
     * Calls on this proxy are handled by InterfaceEventDistributionHandler; setListener,
     * removeListener and unInitBackgroundMusicManager add and drop listeners through it.
     */
    val listeners: BackgroundMusicListener = Proxy.newProxyInstance(
        BackgroundMusicListener::class.java.classLoader,
        arrayOf(BackgroundMusicListener::class.java),
        InterfaceEventDistributionUtil.InterfaceEventDistributionHandler<BackgroundMusicListener>()
    ) as BackgroundMusicListener

    /**
     * 音乐列表
     */
    override val musicList: ArrayList<MeLocalMedia> = object : ArrayList<MeLocalMedia>() {
        // Besides removing the item, this deletes its saved row on a cache-pool thread and moves
        // playIndex so the current song is kept, skipped or reset; an element not in the list
        // changes no index.
        override fun remove(element: MeLocalMedia): Boolean {
            //前端删除了数据库不产删除,执行下删除数据库的操作
            ThreadPool.submitToCacheThreadPool {
                AudioRoomActivity.dao.delete(ExitMusicBean(element.path))
            }

            //只有一个数据
            if (1 == size) {
                // Removing the only song resets to no selection; with editMusiced false, this
                // assignment also stops mixing through the playIndex observer.
                playIndex = -1
                musicState = 0
                listeners.onPlayStateUI(true)
                listeners.onMusicListEmptyed()
                return super.remove(element)
            }

            //要删除的数据是当前正在播放的数据
            val removedIndex = indexOf(element)
            if (removedIndex in 0 until playIndex) {
                // A song before the current one is removed: shift the index without restarting.
                editMusiced = true
                playIndex -= 1
                listeners.onPlayIndexUpdate(playIndex)
            } else if (removedIndex == playIndex) {

                // Runs after 100 ms, by which time super.remove below has shrunk the list, so the
                // same index now points at the song that followed the removed one.
                HandlerPool.postDelayed(100) {
                    when (playMusicMode) {
                        0, 1 -> {
                            when (musicState) {
                                1 -> {
                                    // Reassigning restarts playback through the observer; the
                                    // index is kept while it is below size - 1 of the shortened
                                    // list, otherwise it wraps to 0.
                                    playIndex = if (playIndex < size - 1) playIndex else 0
                                }
                                2 -> {
                                    //设置当前播放的位置,后续自动设置为播放状态
                                    playIndex = if (playIndex < size - 1) playIndex else 0
                                    // The observer has just started the new song, so it is paused
                                    // at once to keep the paused state.
                                    pauseAudio()
                                    //重置播放图标
                                    listeners.onPlayStateUI(true)
                                    //重置播放位置和进度条
                                    listeners.onPlayAudioProgress(1, 0)
                                }
                            }
                        }
                        2 -> {
                            //随机播放下一首音乐
                            when (musicState) {
                                1 -> {
                                    playNextMusic()
                                }
                                2 -> {
                                    playNextMusic()
                                    pauseAudio()
                                    //重置播放图标
                                    listeners.onPlayStateUI(true)
                                    //重置播放位置和进度条
                                    listeners.onPlayAudioProgress(1, 0)
                                }
                            }
                        }
                    }
                }
            }

            return super.remove(element)
        }

        // Resets state before clearing; playIndex = -1 stops mixing through the observer unless
        // editMusiced is set.
        override fun clear() {
            musicState = 0
            playIndex = -1
            listeners.onMusicListEmptyed()
            super.clear()
        }
    }

    /**
     * 播放列表是否编辑过（增删过），编辑过全部为false，以防止音轨播放
     */
    override var editMusiced: Boolean = false

    /**
     * 当前播放的位置，变化时按播放模式开始播放
     */
    override var playIndex: Int by Delegates.observable(-1) { _, _, newValue ->
        val intValue = newValue
        // Every assignment runs this block, even one to the same value, so playIndex = playIndex
        // restarts the current song.
        playFinishFlag.set(false)

        // A pending edit consumes this one change without starting or stopping audio, and clears
        // the flag so the next change plays.
        if (editMusiced) {
            editMusiced = false
        } else {
            if (intValue >= 0 && musicList.size > intValue) {

                when (playMusicMode) {
                    0 -> {
                        // Mode 0 loops one song with loopback true and cycle Int.MAX_VALUE, while
                        // modes 1 and 2 pass only path and volume; a backgroundMusicVolume of 6
                        // gives 0.06.
                        startAudio(
                            musicList.getOrNull(intValue)?.path ?: "",
                            backgroundMusicVolume / 100f,
                            true,
                            Int.MAX_VALUE
                        )
                    }

                    1, 2 -> {
                        startAudio(
                            musicList.getOrNull(intValue)?.path ?: "",
                            backgroundMusicVolume / 100f
                        )
                    }
                }
                listeners.onPlayStateUI(false)
                listeners.onPlayIndexUpdate(intValue)
            } else {
                // An index out of range, such as -1, stops mixing.
                stopAudio()
            }
        }
    }

    /**
     * 默认为播放完会播放下一首（默认为非单曲循环）
     */
    override var playMusicMode: Int = 1

    /**
     * 音乐播放状态
     */
    override var musicState: Int = 0

    /** musicState while a song plays and while it is paused. */
    const val Playing = 1
    const val Pause = 2

    /**
     * Two-value view of playMusicMode: it reads 1 only for single-song loop (mode 0); writing 1
     * selects mode 0 and any other value selects mode 1, so random mode is never set here.
     */
    override var musicPlayMode: Int
        get() = if (playMusicMode == 0) 1 else 0
        set(value) {
            playMusicMode = if (value == 1) 0 else 1
        }

    override var audioVolume: Float = 0f

    override var musicAutoPlayWhenOverLoop: Boolean = false

    /**
     * Null unless playIndex points into the list.
     */
    override val musicTask: BackgroundMusicManager.MusicTask?
        get() = if (playIndex in musicList.indices) currentTask else null

    private val currentTask = object : BackgroundMusicManager.MusicTask {
        // A paused song resumes; one that was never started, or has stopped, starts again.
        override fun play() {
            if (!resumeAudio()) playIndex = playIndex
        }

        override fun pause() {
            pauseAudio()
        }
    }

    /**
     * 当前音频播放是否结束,播放过程中可以根据该属性动态挑歌，避免音频播放结束和动态挑歌冲突。
     */
    private val playFinishFlag = AtomicBoolean(false) // true：结束  false:正在播放

    /**
     * 音量大小
     */
    override var backgroundMusicVolume: Int = 6
        set(value) {
            // Stores the value divided by constNumber with integer division, e.g. 30 becomes 6 and
            // 7 becomes 1.
            field = value / constNumber
        }

    /**
     * 随机播放使用的取随机数对象
     */
    val random = Random()


    fun setListener(listener: BackgroundMusicListener) {
        listeners.addListener(listener)
    }

    fun removeListener(listener: BackgroundMusicListener) {
        listeners.removeListener(listener)
    }
    /********************************对外接口区*********************************************/

    /**
     * 初始化，设置媒体事件回调
     */
    override fun initBackgroundMusicManager() {
        // The engine's (position, duration) are passed on to listeners in the order (duration,
        // position).
        RtcCapabilitiesManager.setAudioMixingPlayProgressListener { position, duration ->
            listeners.onPlayAudioProgress(duration.toLong(), position.toLong())
        }
        // The engine reports 0 playing, 1 paused and 2 finished; only the end of a song moves on.
        RtcCapabilitiesManager.setAudioMixingListener { state ->
            if (state == 2) onPlayAudioFinish()
        }
        var lastReportTime = 0L
        RtcCapabilitiesManager.setSpeakersReportListener { selfSpeaking, speakers ->
            lastReportTime = System.currentTimeMillis()
            // The speakers map is copied into a mutable map, or passed as null when the engine
            // gives none.
            listeners.onReportSpeaker(selfSpeaking, speakers?.toMutableMap())
        }
    }

    /**
     * 反初始化，置空媒体回调监听
     */
    override fun unInitBackgroundMusicManager() {
        //清空监听器
        RtcCapabilitiesManager.setAudioMixingListener(null)
        RtcCapabilitiesManager.setAudioMixingPlayProgressListener(null)
        RtcCapabilitiesManager.setSpeakersReportListener(null)
        // Listeners are cleared before the resets below, so the onMusicListEmptyed call from
        // musicList.clear reaches none of them.
        listeners.clearListener()

        //清空背景音乐属性
        backgroundMusicVolume = 30
        musicList.clear()
        // editMusiced is cleared before playIndex = -1 so that the observer stops mixing instead
        // of skipping.
        editMusiced = false
        playMusicMode = 1
        musicState = 0
        playIndex = -1
    }

    /**
     * 播放下一首背景音乐
     */
    override fun playNextMusic() {
        // An empty list stops mixing and leaves musicState unchanged.
        if (musicList.isEmpty()) {
            stopAudio()
            return
        }

        when (playMusicMode) {
            0 -> {
                // Single-loop mode restarts the same index through the observer.
                playIndex = playIndex
            }
            // Wraps past the end, e.g. index 2 in a 3-song list goes to 0.
            1 ->
                playIndex = if (playIndex + 1 >= musicList.size) 0 else playIndex + 1
            2 -> {
                //不重复随机
                var nextRandom = random.nextInt(musicList.size)
                //当前列表中有两首以上音乐，且下一首随机出来的音乐和上一首相同，就重新取随机数
                while (musicList.size != 1 && nextRandom == playIndex) {
                    nextRandom = random.nextInt(musicList.size)
                }
                playIndex = nextRandom
            }
        }
        // Marks the state as playing after every mode, including the single-loop restart.
        musicState = 1
    }

    /**
     * 暂停音频混音
     * @return boolean true:调用成功 false:调用失败
     */
    override fun pauseAudio() = RtcCapabilitiesManager.pauseAudioMixing()

    /**
     * 恢复音频混音
     * @return boolean true:调用成功 false:调用失败
     */
    override fun resumeAudio() = RtcCapabilitiesManager.resumeAudioMixing()

    /**
     * 开始播放音频混音
     * @param path 播放的内容
     */
    override fun startAudio(
        path: String,
        volume: Float,
        loopback: Boolean,
        cycle: Int,
        replace: Boolean
    ) = RtcCapabilitiesManager.startAudioMixing(
        path,
        loopback,
        replace,
        1,
        volume
    )

    /**
     * 停止播放音频混音
     */
    override fun stopAudio() = RtcCapabilitiesManager.stopAudioMixing()

    /**
     * 定位音频混音位置
     * @param ms 定位点
     */
    override fun seekAudio(ms: Long) = RtcCapabilitiesManager.setAudioMixingPosition(ms)

    /**
     * 音量
     * @param volume 音量
     */
    override fun setAudioVolume(volume: Float): Boolean {
        // The volume is divided by constNumber before it reaches the engine, e.g. 50f becomes 10f;
        // true is returned whatever the engine does.
        RtcCapabilitiesManager.setAudioMixingPublishVolume((volume / constNumber))
        return true
    }

    /**
     * 音量换算系数
     */
    const val constNumber = 5

    /********************************对音轨回调区*********************************************/

    /**
     * 播放音频发生错误
     */
    fun onPlayAudioError() {
        showToast(R.string.Live_ReadFileFailedTryAgain)
        // Moves to the next index with wraparound, e.g. index 2 of 3 goes to 0 and -1 goes to 0,
        // and the observer starts that song.
        playIndex = if (playIndex >= musicList.size - 1) 0 else playIndex + 1
        listeners.onPlayAudioError()
    }

    //播放音频结束了
    fun onPlayAudioFinish() {
        // Chooses the next song by mode before notifying listeners.
        playNextMusic()
        listeners.onPlayAudioFinish()
    }
}
