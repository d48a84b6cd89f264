package com.zalrorel.winkchat.cp

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.model.beans.Config

/**
 * Plays the couple's ring (Config's cp_data.cp_ring) once over the screen; a tap or the end of the
 * animation closes it.
 */
class CpAnimDialog(activity: Activity?) : Dialog(activity!!) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = SVGAImageView(context)
        view.loops = 1
        view.callback = object : SVGACallback {
            override fun onPause() {}
            override fun onFinished() = dismiss()
            override fun onRepeat() {}
            override fun onStep(frame: Int, percentage: Double) {}
        }
        view.setOnClickListener { dismiss() }
        setContentView(view)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val config = Config.getConfig().result
        val url = config?.itemMap?.get(config.cp_data?.cp_ring)?.video?.url ?: return
        SvgaCacheManager.getVideo(url, object : SvgaCacheManager.onSvgaListener {
            override fun onSuccess(entity: SVGAVideoEntity, index: Int) {
                view.setVideoItem(entity)
                view.startAnimation()
            }

            override fun onFailed() = dismiss()
        })
    }
}
