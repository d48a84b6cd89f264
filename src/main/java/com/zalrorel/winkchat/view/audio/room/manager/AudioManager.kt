/*
 * Downloads the room sound effects listed in the app config into a cache folder and plays one at a
 * time through RtcCapabilitiesManager. While an effect plays, it lowers the activity's background
 * music, then sets it again when playback ends. initAndCheck must run first, because it binds the
 * activity, starts the downloads and registers this object as the effect callback. playAudio
 * either replays the effect that is already preloaded or unloads it and preloads the new one, and
 * onPreloadResult then plays it.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import android.app.Activity
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.callback.EffectCallback
import java.io.File
import java.io.FileOutputStream

object AudioManager : EffectCallback {

    /**
     * Files are named id_hash.mp3, so a changed hash leads to a new download.
     */
    val cacheDir: File

    private var activity: BaseAudioRoomActivity? = null

    /**
     * The activity's music volume, saved in mPlay before lowering it and read back in
     * onEffectPlayFinish.
     */
    private var mBackgroundMusicVolume = 0

    init {
        cacheDir = File(SampleApplicationLike.getApp().cacheDir, "sound_effects")
    }

    fun initAndCheck(activity: Activity) {
        if (activity is BaseAudioRoomActivity) {
            this.activity = activity

            Config.getConfig()?.result?.room?.sounds?.let {
                if (!cacheDir.exists()) cacheDir.mkdir()

                it.forEach {
                    initAudio(it)
                }

                // Registered only when the config has sounds; otherwise preload and finish results
                // never reach this object.
                RtcCapabilitiesManager.setEffectCallback(this)
            }
        }
    }

    fun unInit() {

        RtcCapabilitiesManager.setEffectCallback(null)

        idAndPah?.let {

            RtcCapabilitiesManager.unloadAudioEffect(it.first)

        }

        if (activity == null) return
        activity = null
    }

    /**
     * 音效文件
     */
    private fun initAudio(bean: Config.result.RoomBean.SoundsBean) {

        val file = File(cacheDir, "${bean.id}_${bean.sound.hash}.mp3")
        // Downloads only missing files, off the calling thread, reading the whole body into
        // memory. On any exception the partial file is deleted, so a later init retries it.
        if (!file.exists()) ThreadPool.submitToCacheThreadPool {

            try {
                val iPost: IPostRequest = getIPost()

                val execute = iPost.downloadFile(bean.sound?.url).execute()

                execute.body()?.let { inputStream ->

                    FileOutputStream(file).use {

                        it.write(inputStream.byteStream().readBytes())

                    }

                }

            } catch (e: Exception) {

                file.delete()

                e.printStackTrace()

            }


        }

    }

    /**
     * Id and path of the single effect kept preloaded; loading another unloads this one first.
     */
    var idAndPah: Pair<Int, String>? = null

    fun playAudio(bean: Config.result.RoomBean.SoundsBean, endListener: (() -> Unit)?) {

        // A null endListener keeps any earlier listener.
        endListener?.let {

            this.listener = it

        }

        // listener 20秒不触发则自动清空
        HandlerPool.removeAt(listenerTimeOutRunnable)
        HandlerPool.postDelayed(20 * 1000L, listenerTimeOutRunnable)

        idAndPah?.let {

            // The same id is already loaded, so it plays at once without preloading again.
            if (it.first == bean.id) {

                mPlay(it.first, it.second)

                return

            }

            RtcCapabilitiesManager.unloadAudioEffect(it.first)

        }

        val path = cacheDir.absolutePath + "/" + bean.id + "_" + bean.sound.hash + ".mp3"

        // A download that has not finished or has failed means nothing plays.
        if (!File(path).exists()) {

            // 音效下载失败？

            return

        }

        idAndPah = bean.id to path

        // Playback starts later, in onPreloadResult.
        RtcCapabilitiesManager.preloadAudioEffect(idAndPah!!.first, idAndPah!!.second)

    }

    private fun mPlay(mId: Int, path: String) {

        val checkIsOther = checkIsOther(mId)

        // Other effects play at 0.08 volume, the rest at 0.15.
        RtcCapabilitiesManager.playAudioEffect(
            mId, path, 0,
            checkIsOther.yes(0.08f).no(0.15f)
        )

        activity?.let {

            if (!checkIsOther) {

                mBackgroundMusicVolume = it.backgroundMusicVolume

                // For example, a saved volume of 10 sets music to 20 and audioVolume to 0.04.
                if (mBackgroundMusicVolume > 4) {

                    it.backgroundMusicVolume = 20

                    it.audioVolume = 0.04f

                    // 音乐声音要调回来

                }

            }

        }

    }

    override fun onPreloadResult(id: Int, value: Boolean) {

        if (value) {

            idAndPah?.let {

                // Results for any id other than the current one are ignored.
                if (it.first == id) {

                    mPlay(it.first, it.second)

                }

            }

        } else {

            "加载音效失败".e(this)

        }

    }

    override fun onEffectPlayFinish(id: Int) {

        HandlerPool.removeAt(listenerTimeOutRunnable)

        // Copied before clearing, so the posted runnable still calls it.
        val finishListener = listener

        HandlerPool.post { finishListener?.invoke() }

        listener = null

        // 还原音乐声音？

        activity?.let {

            if (checkIsOther(id)) return

            // For example, a saved volume of 10 gives 50 here, 0.1 audioVolume and 0.1 mixing
            // volume below.
            it.backgroundMusicVolume = mBackgroundMusicVolume * 5

            it.audioVolume = mBackgroundMusicVolume.toFloat() / 100

            // At status 1 or lower, the mixing playout volume is left unchanged.
            if (it.getMicroAndSpeakerStatus() <= 1) return

            // 音乐是开着的

            RtcCapabilitiesManager.setAudioMixingPlayoutVolume(mBackgroundMusicVolume / 100f)

        }

    }

    private fun checkIsOther(mId: Int): Boolean {

        // Ids above 100 play quieter and do not lower the music.
        return mId > 100 // 其他开头的音效id

    }

    private var listener: (() -> Unit)? = null

    /**
     * Posted with a 20 second delay by playAudio and removed when playback finishes.
     */
    private var listenerTimeOutRunnable: Runnable = Runnable {
        listener = null
    }

}
