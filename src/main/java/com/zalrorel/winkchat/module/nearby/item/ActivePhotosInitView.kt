/*
 * Sets up the video player view on the photo preview screen. It hides the bottom bar, then hands
 * touches on the layout and clicks on both play buttons to separate listeners. Each of those
 * listeners receives this object, which carries the activity and the VideoPlayFragment they act
 * on.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.view.video.VideoPlayFragment

class ActivePhotosInitView(
        val activity: ActivePhotosActivity ,
        val fragment: VideoPlayFragment):InitView {

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View) {
        view.findViewById<LinearLayout>(R.id.llBottomBar).isShow = false
        // Clears any earlier click listener, so touches on this layout are left to
        // VideoTouchListener.
        view.findViewById<RelativeLayout>(R.id.rl).setOnClickListener(null)
        view.findViewById<RelativeLayout>(R.id.rl).setOnTouchListener(VideoTouchListener(this,view))
        view.findViewById<ImageView>(R.id.iv_play).run { setOnClickListener(PlayVideoClickListener(this, 500, 500, this@ActivePhotosInitView)) }
        view.findViewById<ImageView>(R.id.iv_icon).run { setOnClickListener(PlayVideoIconClickListener(this, 500, 500, this@ActivePhotosInitView)) }
    }
}
