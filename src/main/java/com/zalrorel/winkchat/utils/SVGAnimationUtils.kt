/*
 * Maps animation IDs to SVGA file URLs and preloads those files into the downloader's disk cache.
 * transformDataToMap rebuilds svgTypeMap from Config: effects are grouped by their type, and gifts
 * go under key 10. The avatar and entrance getters read that map by type. The preload methods skip
 * any URL that svgTypeMap already holds. preloadSVGFile starts a download only when buildCacheKey
 * and isCached find no cached file.
 */
package com.zalrorel.winkchat.utils

import android.text.TextUtils
import android.util.SparseArray
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.opensource.svgaplayer.SVGAParser
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.net.URL
import java.security.MessageDigest

/**
 * @desc  SVG动画的工具类
 *
 * */
object SVGAnimationUtils {


    /**
     * Keyed by type, where 1 is avatar frame, 2 is entrance and 10 is gift; each value maps an ID
     * to a URL.
     */
    private lateinit var svgTypeMap: SparseArray<HashMap<Long, String>>

    /**
     * Empty maps for types 1, 2 and 10 make lookups before transformDataToMap return an empty
     * string rather than miss.
     */
    init {
        svgTypeMap = SparseArray()
        svgTypeMap.put(1, HashMap<Long, String>())
        svgTypeMap.put(2, HashMap<Long, String>())
        svgTypeMap.put(10, HashMap<Long, String>())
    }

    /**
     * @desc  将后台的数据转换成Map，方便使用
     *
     * */
    @JvmStatic
    fun transformDataToMap() {
        // Building a separate array and assigning it at the end means readers never see a
        // half-filled map. A type absent from Config disappears entirely.
        val tempSVGTypeMap = SparseArray<HashMap<Long, String>>()
        Config.getConfig()?.result?.effects?.groupBy {
            it?.type
        }?.forEach { (t, u) ->
            if (t == null) return@forEach
            val hashMap = HashMap<Long, String>()
            u.forEach {
                if (it == null)
                    return@forEach
                // A missing video URL is stored as an empty string, and lookups return that as
                // well.
                hashMap[it.id] = it.video?.url ?: ""
            }
            tempSVGTypeMap.put(t, hashMap)
        }
        val giftHashMap = HashMap<Long, String>()
        Config.getConfig()?.result?.gifts?.forEach {
            if (it == null)
                return@forEach
            giftHashMap[it.id.toLong()] = it.video?.url ?: ""
        }
        tempSVGTypeMap.put(10, giftHashMap)
        svgTypeMap = tempSVGTypeMap
    }

    /**
     * @desc  根据ID列表获取指定类型的动画地址
     *
     * @param ids :动画ID列表
     * @param type :动画类型
     *
     * */
    private fun getSVGAnimationById(ids: List<Long>, type: Int = 1): String {
        val map = svgTypeMap.get(type)
        // HashMap iteration order decides the result, not the order of ids. With ids [5, 7] both
        // present, either URL may come back.
        map?.forEach {
            if (ids.contains(it.key))
                return it.value
        }
        return ""
    }

    /**
     * @desc  获取头像框的动画地址
     *
     * @param ids
     *
     * */
    @JvmStatic
    fun getAvatarSVGAnimById(ids: List<Long>): String {
        return getSVGAnimationById(ids, 1)
    }

    /**
     * @desc  获取进场动画的动画地址
     *
     * @param ids
     *
     * */
    @JvmStatic
    fun getEntranceSVGAnimById(ids: List<Long>): String {
        return getSVGAnimationById(ids, 2)
    }

    /**
     * @desc  预加载所有的动画文件
     *
     * */
    @JvmStatic
    fun preloadAllSVGFiles(effects: List<Config.AnimationEffect>) {
        val avatarAnimationMap: HashMap<Long, String>? = svgTypeMap.get(1)
        val entranceAnimationMap: HashMap<Long, String>? = svgTypeMap.get(2)

        effects.forEach {
            if (it == null) return@forEach
            //如果头像框和进场动画缓存中都没有，并且地址不为空，则预加载该动画
            val b = (avatarAnimationMap?.containsValue(it.video?.url) != true) && (entranceAnimationMap?.containsValue(it.video?.url) != true)
            if (b && !TextUtils.isEmpty(it.video?.url)) {
                // Each download runs on its own cache-pool task.
                ThreadPool.submitToCacheThreadPool {
                    preloadSVGFile(it.video!!.url)
                }
            }
        }
    }

    /**
     * @desc  预加载所有的礼物动画
     *
     * @param effects
     *
     * */
    @JvmStatic
    fun preloadAllSVGGiftFiles(effects: List<Gift?>) {
        // The preload switch defaults to on when no value is cached.
        val state = CacheManager.getBoolean("svga_switch",true)//预加载 静默开关
        if (!state)return

        val hashMap = svgTypeMap.get(10)
        // After an initial 5-second wait, downloads are staggered 5 seconds apart. The first
        // qualifying gift loads at 5 s, the second at 10 s, and so on.
        HandlerPool.postDelayed(5 * 1000L){
            var delay = 0L
            effects.forEach {
                if (it != null && it.status == 1 && !hashMap.containsValue(it.video?.url) && !TextUtils.isEmpty(it.video?.url)) {
                    HandlerPool.postDelayed(delay){
                        preloadSVGFile(it.video!!.url)
                    }
                    delay += 5 * 1000L
                }
            }
        }

    }

    /**
     * @desc  预加载某个动画文件
     *
     * @param url:预加载的动画的地址
     *
     * */
    @JvmStatic
    fun preloadSVGFile(url: String) {
        val parser = SVGAParser(SampleApplicationLike.getApp())

        // A malformed URL or a download error is reported to the crash reporter instead of
        // propagating.
        try {
            if (!isCached(buildCacheKey(url))) {
                // Both callbacks are empty, so the result only lands in the cache.
                parser.fileDownloader.resume(URL(url), { }, { })
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    // 下载器缓存的文件内容保存在 http/<key>.1
    private fun isCached(cacheKey: String): Boolean {
        // The file is cacheDir/http/<key>.1.
        return File("${SampleApplicationLike.getApp().cacheDir.absolutePath}/http/$cacheKey.1").exists()
    }

    private fun buildCacheKey(url: String): String {
        // The key is the MD5 of the URL's UTF-8 bytes. Each of the 16 bytes becomes two lowercase
        // hex digits, giving 32 characters.
        val cacheKey = MessageDigest.getInstance("MD5").apply {
            this.update(url.toByteArray(charset("UTF-8")))
        }.digest().map {
            String.format("%02x", it)
        }.fold("") { acc, s ->
            "$acc${s}"
        }
        return cacheKey
    }

}
