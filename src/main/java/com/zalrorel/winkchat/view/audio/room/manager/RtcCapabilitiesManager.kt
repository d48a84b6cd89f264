/*
 * Routes every voice-room audio control to one of two backends, the Agora RtcEngine when one has
 * been created or set, and otherwise the NIM AVChatManager, whose state observer is registered
 * lazily on first use. Callers create or inject the engine first, then drive mute, role, speaker,
 * background-music and sound-effect calls through the same methods, so the same call sites work on
 * both backends. Events from each SDK are translated into shared callbacks: a play-state code, a
 * progress pair, speaker volumes and effect results. Mute flags, listeners and the last reported
 * music position are shared across both paths, and destroy clears them for the next room.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.module.chat.call.SimpleAVChatStateObserver
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.view.audio.room.callback.EffectCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite
import com.tencent.bugly.crashreport.CrashReport
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.UserInfo

object RtcCapabilitiesManager {

    private var rtcEngine: RtcEngine? = null

    private var phoneMute = false

    private var muteAllRemoteAudio = false

    private var audioMixingListener:((state:Int)->Unit)? = null

    private var audioMixingPlayProgressListener:((position:Int, duration:Int)->Unit)? = null

    private var playProgressCountDownTimer:Runnable? = null

    private var speakersReportListener:((selfSpeaking: Int?, speakers: Map<String, Int>?) -> Unit)? = null

    private var effectCallback:EffectCallback? = null

    private const val tag = "RtcCapabilitiesManager"

    private var nimAudioMixingObserver: AVChatStateObserverLite? = null

    private val rtcEngineHandlers = arrayListOf<IRtcEngineEventHandler>()

    private var currMixingPlayPosition = 0

    fun setRtcEngine(rtcEngine: RtcEngine?) {
        this.rtcEngine = rtcEngine
    }

    fun getRtcEngine():RtcEngine? {
        return rtcEngine
    }

    private var isFirstInit:Boolean  = true
    /**
     * Builds a new engine on every call and records each handler so destroy can detach them. Audio
     * profile, live-broadcast channel profile and volume indication every REPORT_CALLBACK_INTERVAL
     * ms are applied only on the first successful call in the process, because destroy never
     * resets isFirstInit. Any failure is reported to Bugly and the previous value of rtcEngine is
     * returned.
     */
    fun getAgoraRtc(eventHandler: IRtcEngineEventHandler? = null): RtcEngine? {
        try {
            val agoraListener = getAgoraListener()
            rtcEngine = RtcEngine.create(SampleApplicationLike.getApp(), "YOUR_AGORA_APP_ID", agoraListener)
            rtcEngineHandlers.add(agoraListener)
            eventHandler?.also {
                rtcEngine?.addHandler(it)
                rtcEngineHandlers.add(it)
            }
            if (isFirstInit) {
                rtcEngine?.setAudioProfile(Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY, 3)
                rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
                rtcEngine?.enableAudioVolumeIndication(REPORT_CALLBACK_INTERVAL, 3, true)
                isFirstInit = false
            }
        }catch (th:Throwable) {
            CrashReport.postCatchedException(th)
        }
        return rtcEngine
    }

    /**
     * Every NIM fallback goes through here so the observer exists before any NIM call whose result
     * arrives as an event.
     */
    private fun getAvChatManager() :AVChatManager {
        initNimListener()
        return AVChatManager.getInstance()
    }

    /*麦克风开关*/
    fun setMicrophoneMute(mute:Boolean) {
        if (rtcEngine != null) {
            rtcEngine?.muteLocalAudioStream(mute)
            if (mute) rtcEngine?.adjustRecordingSignalVolume(0) else rtcEngine?.adjustRecordingSignalVolume(100)
        }else {
            getAvChatManager()?.setMicrophoneMute(mute)
        }
        phoneMute = mute
        speakersReportListener?.invoke(0, null)
    }

    /*是否播放所有音频数据流*/
    fun muteAllRemoteAudio(mute:Boolean) {
        if (rtcEngine != null) {
            rtcEngine?.muteAllRemoteAudioStreams(mute)
        }else {
            getAvChatManager()?.muteAllRemoteAudio(mute)
        }
        // The cached flag is what getMuteAllRemoteAudio returns; the empty map sent next clears
        // any remote speakers still shown.
        muteAllRemoteAudio = mute
        /*muteAllRemoteAudio时需要将对方的信息清除*/
        speakersReportListener?.invoke(null, mutableMapOf())
    }

    /*静音本地*/
    fun muteLocalAudio(mute:Boolean) {
        if (rtcEngine != null) {
            rtcEngine?.muteLocalAudioStream(mute)
        } else {
            getAvChatManager()?.muteLocalAudio(mute)
        }
    }

    /**
     * Exceptions from the NIM call are swallowed, so a speaker change that fails there leaves the
     * route unchanged without any signal to the caller.
     */
    fun setSpeaker(open:Boolean) {
        if (rtcEngine == null) {
            try {
                getAvChatManager()?.setSpeaker(open)
            }catch (e: Exception) {

            }
        } else {
            rtcEngine?.setEnableSpeakerphone(open)
        }
    }

    /**
     * On Agora, 0 selects broadcaster and any other value selects audience; on NIM, only 1 turns
     * audience mode on, so values other than 0 and 1 are handled differently by the two backends.
     */
    fun setRole(value:Int) {
        if (rtcEngine != null) {
            rtcEngine?.setClientRole(if (value == 0) Constants.CLIENT_ROLE_BROADCASTER else Constants.CLIENT_ROLE_AUDIENCE)
        } else {
            getAvChatManager()?.enableAudienceRole(value == 1)
        }
    }

    /*打开/处理背景音乐*/
    fun startAudioMixing(filePath: String, loopback: Boolean = false, replace: Boolean = false, cycle: Int = 0, volume: Float = 0.5f): Boolean {
        // Agora reports success as a return code of 0. The NIM loop count is min(0, cycle - 1):
        // cycle 0 passes -1, and cycle 1 or any larger value passes 0. The volume argument is used
        // only on the NIM path.
        return if (rtcEngine != null) {
            rtcEngine?.startAudioMixing(filePath, loopback, replace, cycle) == 0
        } else {
            getAvChatManager()?.startAudioMixing(filePath, loopback, replace, 0.coerceAtMost(cycle - 1), volume)
        } ?: true
    }

    fun stopAudioMixing(): Boolean {
        return if (rtcEngine != null) {
            rtcEngine?.stopAudioMixing() == 0
        } else {
            getAvChatManager()?.stopAudioMixing()
        } ?: false
    }

    /*滑动*/
    fun setAudioMixingPosition(ms: Long): Boolean {
        return if (rtcEngine != null) {
            rtcEngine?.setAudioMixingPosition(ms.toInt()) == 0
        } else {
            getAvChatManager()?.seekAudioMixing(ms)
        } ?: false
    }

    fun setAudioMixingVolume(volume: Float) {
        if (rtcEngine != null) {
            // Volumes arrive as 0 to 1 and Agora takes a percentage, so 0.5 becomes 50; values
            // above 1 pass through unclamped. On NIM the same value is applied to both the sent
            // and the locally played mix.
            rtcEngine?.adjustAudioMixingVolume((volume * 100).toInt())
        } else {
            // 调节音量大小(范围0-1)
            getAvChatManager()?.setAudioMixingSendVolume(volume)
            getAvChatManager()?.setAudioMixingPlaybackVolume(volume)
        }
    }

    /**
     * 调节音乐本地播放的音量。
     */
    fun setAudioMixingPlayoutVolume(volume: Float) {
        if (rtcEngine != null) {
            rtcEngine?.adjustAudioMixingPlayoutVolume((volume * 100).toInt())
        } else {
            // 调节音量大小(范围0-1)
            getAvChatManager()?.setAudioMixingPlaybackVolume(volume)
        }
    }

    fun getAudioMixingPlayoutVolume():Float {
        return if (rtcEngine != null) {
            // Converts the Agora percentage back to the 0 to 1 scale, so 50 reads as 0.5. The NIM
            // path has no getter here and always yields 0.
            rtcEngine?.getAudioMixingPlayoutVolume()?.toFloat()?.div(100) ?: 0f
        } else {
            0f
        }
    }

    /**
     * 调节音乐远端播放的音量。
     */
    fun setAudioMixingPublishVolume(volume: Float) {
        if (rtcEngine != null) {
            rtcEngine?.adjustAudioMixingPublishVolume((volume * 100).toInt())
        } else {
            // 调节音量大小(范围0-1)
            getAvChatManager()?.setAudioMixingSendVolume(volume)
        }
    }

    fun getAudioMixingPublishVolume():Float {
        return if (rtcEngine != null) {
            // Same percentage conversion as the playout getter; the NIM path again yields 0.
            rtcEngine?.getAudioMixingPublishVolume()?.toFloat()?.div(100) ?: 0f
        } else {
            0f
        }
    }

    /*pause background music*/
    fun pauseAudioMixing(): Boolean {
        // Like the other mixing controls, a missing engine result becomes false rather than an
        // error.
        return if (rtcEngine != null) {
            rtcEngine?.pauseAudioMixing() == 0
        } else {
            getAvChatManager()?.pauseAudioMixing()
        } ?: false
    }

    fun resumeAudioMixing(): Boolean {
        return if (rtcEngine != null) {
            rtcEngine?.resumeAudioMixing() == 0
        } else {
            getAvChatManager()?.resumeAudioMixing()
        } ?: false
    }

    //预加载声效
    fun preloadAudioEffect(effectId: Int, path: String) {
        // Agora loads the file when playEffect is called, so success is reported at once and
        // callers can use one flow on both backends.
        if (rtcEngine != null) {
            effectCallback?.onPreloadResult(effectId, true)
        } else {
            getAvChatManager().preloadAudioEffect(effectId, path)
        }
    }

    //关闭声效
    fun unloadAudioEffect(effectId: Int) {
        // Only the NIM backend is touched; on Agora this call does nothing.
        if (rtcEngine == null) {
            getAvChatManager().preloadAudioEffect(effectId, "")
        }
    }

    fun playAudioEffect(effectId: Int, path: String, loopCount: Int = 0, volume: Float = 1.0f, publish: Boolean = true) {
        if (rtcEngine != null) {
            // Pitch 1.0 and pan 0.0 leave the sound unchanged, and gain is volume scaled to 0 to
            // 100, so the default volume 1.0 plays at gain 100.
            rtcEngine?.audioEffectManager?.playEffect(effectId, path, loopCount, 1.0, 0.0, 100.0 * volume, publish)
        } else {
            getAvChatManager().playAudioEffect(effectId, loopCount, publish, volume)
        }
    }

    /*监听*/
    private fun getAgoraListener(): IRtcEngineEventHandler {
        // The handler created here is added to rtcEngineHandlers by getAgoraRtc and removed in
        // destroy.
        return object : IRtcEngineEventHandler() {
            override fun onLocalAudioStateChanged(state: Int, error: Int) {
                // The progress timer only reports while this flag and sureCallback are both true,
                // and this flag is true only while state equals 2.
                sureStreamCallback = state == 2
                "RtcCapabilitiesManager.onLocalAudioStateChanged 279 : ${state},${error},$sureStreamCallback".e()
            }

            override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
                super.onAudioMixingStateChanged(state, errorCode)
                // Agora codes are mapped to the same 0, 1, 2 and -1 values that the NIM observer
                // produces, so audioMixingListener sees one numbering whichever backend plays the
                // music.
                val playState = when (state) {
                    710 -> 0
                    713 -> 1
                    714 -> 2
                    else -> -1
                }
                // Only state 710 enables progress reporting; every other state stops the timer
                // from reporting until 710 comes back.
                if (state == 710) {
                    sureCallback = true
                }else {
                    sureCallback = false
                }
                audioMixingListener?.invoke(playState)
                "RtcCapabilitiesManager.onAudioMixingStateChanged 279 : ${state},${errorCode},$sureCallback,$playState".e()
            }

            /*报告正在说话的人*/
            override fun onAudioVolumeIndication(value: Array<AudioVolumeInfo>?, totalVolume: Int) {
                super.onAudioVolumeIndication(value, totalVolume)
                // A report with any entry of uid 0 is treated as the local user's volume, and the
                // first such entry is sent as the self value. Otherwise each uid is resolved to
                // its user account through the engine, and a map from account to volume is sent as
                // the remote speakers.
                if (value.nullSize() == 0) return
                if (value?.filter { it.uid == 0 }.nullSize() != 0) {
                    speakersReportListener?.invoke(value?.filter { it.uid == 0 }?.get(0)?.volume ?: 0, null)
                } else if (value?.nullSize() ?: 0 > 0) {
                    val maps = mutableMapOf<String, Int>()
                    value?.forEach {
                        val userInfo = UserInfo()
                        rtcEngine?.getUserInfoByUid(it.uid, userInfo)
                        maps[userInfo.userAccount] = it.volume
                    }
                    speakersReportListener?.invoke(null, maps)
                }
            }

            override fun onAudioEffectFinished(effectId: Int) {
                super.onAudioEffectFinished(effectId)
                // Passes Agora's end-of-effect event to the same callback that the NIM path uses.
                effectCallback?.onEffectPlayFinish(effectId)
            }
        }
    }

    private fun initNimListener() {
        // The null check keeps this observer from being registered more than once; destroy nulls
        // it so the next NIM call registers a fresh one.
        if (nimAudioMixingObserver == null) {
            nimAudioMixingObserver = object : SimpleAVChatStateObserver() {
                override fun onAudioMixingEvent(event: Int) {
                    val playState = when (event) {
                        3101 -> 0
                        3104 -> 1
                        3102 -> 2
                        else -> {
                            -1
                        }
                    }
                    audioMixingListener?.invoke(playState)
                }

                override fun onAudioMixingProgressUpdated(progressMs: Long, durationMs: Long) {
                    super.onAudioMixingProgressUpdated(progressMs, durationMs)
                    val position = progressMs.toInt()
                    // Repeated positions are dropped. currMixingPlayPosition is shared with the
                    // Agora polling path, and destroy does not reset it.
                    if (position == currMixingPlayPosition) return
                    currMixingPlayPosition = position
                    audioMixingPlayProgressListener?.invoke(position, durationMs.toInt())
                }

                override fun onReportSpeaker(speakers: MutableMap<String, Int>?, mixedEnergy: Int) {
                    super.onReportSpeaker(speakers, mixedEnergy)
                    // Reports are limited to one per REPORT_CALLBACK_INTERVAL. With the last
                    // report at 1000 ms, a callback at 1400 ms is dropped and one at 1600 ms
                    // passes. When a user is logged in and a listener is set, the user's own
                    // volume (0 if absent) is sent first and removed from the SDK map. The rest is
                    // then sent as the remote speakers.
                    if (System.currentTimeMillis() - lastSpeakersReportTime > REPORT_CALLBACK_INTERVAL) {
                        lastSpeakersReportTime = System.currentTimeMillis()
                        if (UserManager.getInstance().isLogin()) {
                            val selfIsSpeaking = speakers?.get(UserManager.getInstance().getUserId()) ?: 0
                            speakersReportListener?.let {
                                it(selfIsSpeaking, null)
                                speakers?.remove(UserManager.getInstance().getUserId())
                            }
                        }
                        speakersReportListener?.invoke(null, speakers)
                    }
                }

                override fun onAudioEffectPreload(effectId: Int, result: Int) {
                    super.onAudioEffectPreload(effectId, result)
                    // A result of 3201 is reported as a successful preload and any other result as
                    // a failure.
                    if (result == 3201) {
                        effectCallback?.onPreloadResult(effectId, true)
                    } else {
                        effectCallback?.onPreloadResult(effectId, false)
                    }
                }

                override fun onAudioEffectPlayEvent(effectId: Int, event: Int) {
                    super.onAudioEffectPlayEvent(effectId, event)
                    // Every play event, whatever its code, is reported as the effect finishing.
                    effectCallback?.onEffectPlayFinish(effectId)
                }
            }
            AVChatManager.getInstance().observeAVChatState(nimAudioMixingObserver, true)
        }

    }

    /**
     * Used in milliseconds both as the Agora volume-indication interval and as the NIM
     * speaker-report limit.
     */
    private val REPORT_CALLBACK_INTERVAL = 500
    private var lastSpeakersReportTime = 0L
    private var sureCallback = false
    private var sureStreamCallback = false
    /**
     * Called by the one-second timer. It reports only when the engine gives a non-negative
     * duration and the position has moved since the last report.
     */
    private fun callbackAudioMixingDuration() {
        rtcEngine?.let { engine ->
            audioMixingPlayProgressListener?.let { callback ->
                val duration = engine.audioMixingDuration
                if (duration >= 0) {
                    val position = engine.audioMixingCurrentPosition
                    if (position != currMixingPlayPosition) {
                        currMixingPlayPosition = position
                        callback(position, duration)
                    }
                }
            }
        }
    }

    /**
     * The Agora branch detaches all recorded handlers and drops the engine reference; the NIM
     * branch unregisters the observer. After either, all listeners, flags and timing state are
     * reset so the next room starts clean.
     */
    fun destroy() {
        if (rtcEngine != null) {
            rtcEngineHandlers.forEach {
                rtcEngine?.removeHandler(it)
            }
            rtcEngineHandlers.clear()
            rtcEngine = null
        } else {
            if (nimAudioMixingObserver != null) {
                AVChatManager.getInstance().observeAVChatState(nimAudioMixingObserver, false)
            }
        }
        phoneMute = false
        audioMixingListener = null
        // Clearing through the setter also cancels the posted progress Runnable before the
        // reference to it is dropped.
        setAudioMixingPlayProgressListener(null)
        HandlerPool.removeAt(playProgressCountDownTimer)
        sureCallback = false
        playProgressCountDownTimer = null
        speakersReportListener = null
        effectCallback = null
        lastSpeakersReportTime = 0L
        nimAudioMixingObserver = null
        muteAllRemoteAudio = false
        lastSpeakersReportTime = 0L
    }

    fun getPhoneMute() = phoneMute

    /**
     * Changes only the cached flag and leaves the engine or NIM mute state as it is.
     */
    fun setPhoneMute(phoneMute: Boolean) {
        this.phoneMute = phoneMute
    }

    fun getMuteAllRemoteAudio() = muteAllRemoteAudio

    /**
     * Like setPhoneMute, this does not touch either backend.
     */
    fun setMuteAllRemoteAudio(muteAllRemoteAudio: Boolean) {
        this.muteAllRemoteAudio = muteAllRemoteAudio
    }

    fun setAudioMixingListener(listener:((Int)->Unit)?) {
        this.audioMixingListener = listener
    }

    fun getAudioMixingListener() = audioMixingListener

    fun setAudioMixingPlayProgressListener(listener:((Int, Int)->Unit)?) {
        // A null listener stops progress polling. A listener set while the Agora engine exists
        // starts a one-second loop that reposts itself; with NIM, progress comes from the observer
        // instead. The engine must therefore exist before this is called for Agora progress to be
        // polled.
        if (listener == null) {
            HandlerPool.removeAt(playProgressCountDownTimer)
            playProgressCountDownTimer = null
        }else {
            if (rtcEngine != null) {
                // lateinit lets the Runnable refer to itself so it can repost itself every second.
                lateinit var handlerListener:Runnable
                handlerListener = Runnable {
                    if (sureCallback && sureStreamCallback) { //未回调之前或者回调结束后不计时
                        callbackAudioMixingDuration()
                    }
                    HandlerPool.postDelayed(1000L, handlerListener, "default")  //刷新计时器
                }
                // Any earlier loop is removed first so that only one polling Runnable is ever
                // queued.
                HandlerPool.removeAt(playProgressCountDownTimer)
                HandlerPool.postDelayed(1000L, handlerListener, "default")
                playProgressCountDownTimer = handlerListener
            }
        }
        audioMixingPlayProgressListener = listener
    }

    fun getAudioMixingPlayProgressListener() = audioMixingPlayProgressListener

    fun setSpeakersReportListener(listener:((selfSpeaking: Int?, speakers: Map<String, Int>?) -> Unit)?) {
        speakersReportListener = listener
    }

    fun getSpeakersReportListener() = speakersReportListener

    /**
     * The stored callback receives preload results and effect-finish events from both backends.
     */
    fun setEffectCallback(callback:EffectCallback?) {
        effectCallback = callback
    }

    fun getEffectCallback() = effectCallback

}
