/*
 * Loads the static config and the per-user Config from the server and keeps them in CacheManager
 * and StaticConfig. initStaticConfig takes a lock on StaticConfig and either serves the cached
 * static config at once and refreshes it on a pool thread, or fetches it on the calling thread.
 * Every successful fetch caches the config, publishes it, posts ConfigUpdatedEvent and preloads
 * its SVG effects and gifts. getConfigFromNet first makes sure the static config exists, then
 * requests the user Config and stores it; javaGetConfigFromNet lets callers outside coroutines get
 * that result through a callback.
 */
package com.zalrorel.winkchat.model.beans

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.ConfigUpdatedEvent
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.fragment.BaseActive
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * True only when some promotion has discount "50" and restriction "1"; a null config, result or
 * promotion list gives false.
 */
val Config?.isNewUser:Boolean
    get() {
        return this?.result?.promotions?.find {
            it != null && it.discount == "50" && it.restriction == "1"
        } != null
    }


fun initStaticConfig(){
    initStaticConfig(false)
}
fun initStaticConfig(isReGet: Boolean){
    initStaticConfig(isReGet,false)
}

fun initStaticConfig(isReGet: Boolean, isFromNet: Boolean) {
    synchronized(StaticConfig) {
        // Nothing happens once a static config is loaded unless isReGet forces a new fetch.
        if (StaticConfig.get == null || isReGet) {
            val staticConfig =
                CacheManager.get("static_config", StaticConfig::class.java)
            // The cache is used only on a normal load; with isReGet the cache is skipped and the
            // fetch below blocks the caller.
            if (!isReGet && staticConfig != null) {
                // Use the cached config right away and refresh it in the background
                StaticConfig.get = staticConfig
                // The background task runs after the lock is released, so other callers can read
                // the cached config while it fetches.
                ThreadPool.submitToCacheThreadPool {
                    try {
                        val config =
                            iPost.getStaticConfig().execute().body()
                        if (config != null) {
                            CacheManager.put("static_config", config)
                            StaticConfig.get = config
                            // The event is posted after StaticConfig.get is set, so subscribers
                            // read the new config.
                            RxBus2.getInstance().post(ConfigUpdatedEvent())
                            if (isReGet) {
                                Gift.clearGiftAndSponsorMap()
                            }

                            val effects = config.effects
                            val gifts = config.gifts

                            if(effects != null) {
                                SVGAnimationUtils.preloadAllSVGFiles(effects)
                            }

                            if(gifts !=null){
                                SVGAnimationUtils.preloadAllSVGGiftFiles(gifts)
                            }

                            // This runs after both preload calls, even when the config has neither
                            // effects nor gifts.
                            SVGAnimationUtils.transformDataToMap()
                        }
                    } catch (e: Exception) {
                        upload(e)
                    }
                }
            } else {
                // This fetch runs while holding the lock, so other callers of initStaticConfig
                // wait until the network call ends.
                try {
                    val config =
                        iPost.getStaticConfig().execute().body()
                    if (config != null) {
                        CacheManager.put("static_config", config)
                        StaticConfig.get = config
                        RxBus2.getInstance().post(ConfigUpdatedEvent())
                        if (isReGet) {
                            Gift.clearGiftAndSponsorMap()
                        }

                        val effects = config.effects
                        val gifts = config.gifts

                        if(effects != null) {
                            SVGAnimationUtils.preloadAllSVGFiles(effects)
                        }

                        if(gifts !=null){
                            SVGAnimationUtils.preloadAllSVGGiftFiles(gifts)
                        }

                        SVGAnimationUtils.transformDataToMap()
                    }
                } catch (e: Exception) {
                    // With isFromNet the failure goes to the caller; otherwise it is only reported
                    // through upload.
                    if (isFromNet) {
                        throw e
                    }
                    upload(e)
                }

            }
        }
    }
}

/**
 * Returns null when the request or reading its body throws; otherwise the server's Config, or the
 * stored one when the server answers NOT_MODIFIED.
 */
suspend  fun getConfigFromNet(): Config?{
    return withIO {
        // This can block the IO thread on a network fetch when no static config is cached yet.
        initStaticConfig();
        var call: Response<out Config?>?
        try {

            // Sends the seconds timestamp stored after the last saved config, or whatever
            // C.configSuccessTime holds before one.
            call = iPost.getConfig(C.configSuccessTime)
                    .awaitResponse()
        } catch (e1: Exception) {
            return@withIO null
        }

        var config: Config?=null
        try {
            config = call?.body()
            if (config != null && config.ok == "true") {
                Config.saveConfig(config.result)
                // Milliseconds become whole seconds, e.g. 1700000000123 ms gives 1700000000.
                C.configSuccessTime = (System.currentTimeMillis() / 1000).toInt()
            }
            if (config?.description != null && config.description == "NOT_MODIFIED") {
                // The server's reply is replaced by the config that Config.saveConfig stored
                // earlier.
                config = Config.getConfig()
            }
        } catch (ignore: Exception) {
            return@withIO null
        }
        return@withIO config
    }
}

fun javaGetConfigFromNet(baseActive: BaseActive,listener: ((Config?) -> Unit)?){
    main(baseActive) {
        val config=getConfigFromNet()
        // The listener may receive null when the request failed.
        listener?.invoke(config)
    }
}
fun javaGetConfigFromNet(active: BaseActive){
    javaGetConfigFromNet(active,null)
}

/**
 * Loads the animation files of the gifts in the current static config, so gifts sent in chat
 * play without waiting for a download; run after the server reports a changed config.
 */
fun LoadChatGiftJson() {
    // When the static config or its gift list is null, nothing is preloaded, but the maps are
    // still rebuilt.
    StaticConfig.get?.gifts?.let { SVGAnimationUtils.preloadAllSVGGiftFiles(it) }
    SVGAnimationUtils.transformDataToMap()
}
