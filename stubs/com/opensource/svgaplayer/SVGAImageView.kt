// Stands in for SVGAPlayer's SVGAImageView: plays the SVGADrawable it holds and runs the callback. A stand-in
// animation has no frames, so a run of `loops` passes (loops > 0) finishes at once, on the main thread, and an
// endless one (loops = 0) runs until stopAnimation.
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {
    var callback: SVGACallback? = null
    var loops = 0
    var isAnimating = false
        private set

    private val finish = Runnable {
        isAnimating = false
        callback?.onFinished()
    }

    fun setVideoItem(videoItem: SVGAVideoEntity?) {
        setImageDrawable(videoItem?.let { SVGADrawable(it, SVGADynamicEntity()) })
    }

    fun startAnimation() {
        if (drawable !is SVGADrawable) return
        stopAnimation()
        isAnimating = true
        if (loops > 0) post(finish)
    }

    fun stepToFrame(frame: Int, andPlay: Boolean) {
        stopAnimation()
        if (andPlay) startAnimation()
    }

    fun stopAnimation() {
        removeCallbacks(finish)
        isAnimating = false
    }
}
