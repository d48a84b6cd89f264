/*
 * Fetches a gift's SVGA animation through SvgaCacheManager and hands it back tagged with the
 * gift's id, so one listener waiting on several gifts can tell which one arrived.
 */
package com.zalrorel.winkchat.manager

import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * The animation of a gift, by the gift's id and video URL.
 */
object GiftAnimationManager {

    interface onGiftAnimationListener {
        fun onSuccess(videoEntity: SVGAVideoEntity, giftId: Int)
        fun onFailed()
    }

    @JvmStatic
    fun getGiftVideo(giftId: Int, url: String, listener: onGiftAnimationListener) {
        SvgaCacheManager.getVideo(url, object : SvgaCacheManager.onSvgaListener {
            override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
                // The cache's index argument is dropped, and giftId is passed instead.
                listener.onSuccess(entity, giftId)
            }

            override fun onFailed() {
                listener.onFailed()
            }
        })
    }
}
