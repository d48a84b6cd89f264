/*
 * Builds its content in onCreate: one SVGAImageView filling a transparent window. It looks the
 * ring's animation up in the cached configuration, fetches it through SvgaCacheManager and plays
 * it; finishing, tapping or a failed fetch all end in dismiss.
 */
package com.zalrorel.winkchat.cp

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * Full-screen dialog that plays the animation of the couple's ring (cp_data.cp_ring) once and
 * closes; a tap closes it early. With no animation for the ring it closes at once.
 */
class CpAnimDialog(activity: Activity) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val svga = SVGAImageView(context)
        setContentView(svga)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A transparent window lets the animation play over the screen underneath.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        svga.setOnClickListener { dismiss() }
        // One loop, so onFinished fires once after a single pass and closes the dialog.
        svga.loops = 1
        svga.callback = object : SVGACallback {
            override fun onPause() {}
            override fun onFinished() = dismiss()
            override fun onRepeat() {}
            override fun onStep(frame: Int, percentage: Double) {}
        }
        val result = Config.getConfig()?.result
        // The ring id from cp_data.cp_ring indexes itemMap; a null at any step, or no video, makes
        // url null.
        val url = result?.cp_data?.cp_ring?.let { result.itemMap?.get(it) }?.video?.url
        // dismiss runs inside onCreate here, before any animation is set.
        if (url.isNullOrEmpty()) return dismiss()
        SvgaCacheManager.getVideo(url, object : SvgaCacheManager.onSvgaListener {
            override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
                svga.setVideoItem(entity)
                svga.startAnimation()
            }

            override fun onFailed() = dismiss()
        })
    }
}
