package com.zalrorel.winkchat.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

object AnimationUtils {
    /**
     * A loading bar: while [show], [view] stays visible and keeps growing from its centre to full
     * width; otherwise it stops and hides.
     */
    fun vod_viewScale(view: View, show: Boolean) {
        view.clearAnimation()
        if (!show) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.startAnimation(ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 800
            repeatCount = Animation.INFINITE
        })
    }
}
