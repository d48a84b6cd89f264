/*
 * Holds a process-wide map from URL to decoded SVGA animation. getVideo with a listener answers
 * from the map on a hit. Otherwise it asks SVGAParser to decode from the URL and stores the result
 * before calling back. Entries are never removed.
 */
package com.zalrorel.winkchat.manager

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import java.net.URL

/**
 * SVGA animations by URL, decoded once and kept for the rest of the process.
 */
object SvgaCacheManager {
    private val videos = HashMap<String, SVGAVideoEntity>()

    interface onSvgaListener {
        fun onSuccess(entity: SVGAVideoEntity, index: Int)
        fun onFailed()
    }

    fun isHavedCached(url: String) = videos.containsKey(url)

    fun getVideo(url: String): SVGAVideoEntity? = videos[url]

    /**
     * Hands the animation to listener, decoding it first if needed; index is -1, as no list
     * position was asked for.
     */
    fun getVideo(url: String, listener: onSvgaListener) {
        // A hit calls back synchronously, before getVideo returns.
        videos[url]?.let {
            listener.onSuccess(it, -1)
            return
        }
        try {
            // A malformed url makes URL throw, and the catch turns that into onFailed.
            SVGAParser(SampleApplicationLike.getApp()).decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Stored before notifying, so a listener that asks again at once gets the
                    // cached entity.
                    videos[url] = videoItem
                    listener.onSuccess(videoItem, -1)
                }

                override fun onError() {
                    listener.onFailed()
                }
            })
        } catch (e: Exception) {
            listener.onFailed()
        }
    }
}
