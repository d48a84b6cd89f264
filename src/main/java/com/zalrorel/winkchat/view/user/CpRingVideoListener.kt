/*
 * Cache callback that looks up iv_ring in the callback's activity. The index passed to onSuccess
 * is not used, and nothing plays if the view is absent.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * Plays the CP's ring animation on the profile once it is loaded; on failure the ring view keeps
 * what it showed.
 */
class CpRingVideoListener(private val callback: UserInfoCpCallback) : SvgaCacheManager.onSvgaListener {
    override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
        callback.activity.findViewById<SVGAImageView>(R.id.iv_ring)?.run {
            setVideoItem(entity)
            startAnimation()
        }
    }

    override fun onFailed() {
    }
}
