/*
 * SVGAParser callback: once the default ring is parsed, it plays on iv_ring if the callback's
 * activity has that view. A parse error leaves the view unchanged.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * Plays the default ring shown on a profile with no CP.
 */
class CpDefaultRingListener(private val callback: UserInfoCpCallback) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        callback.activity.findViewById<SVGAImageView>(R.id.iv_ring)?.run {
            setVideoItem(videoItem)
            startAnimation()
        }
    }

    override fun onError() {
    }
}
