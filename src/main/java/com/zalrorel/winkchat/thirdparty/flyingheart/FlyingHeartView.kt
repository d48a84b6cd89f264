package com.zalrorel.winkchat.thirdparty.flyingheart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalrorel.winkchat.R

/**
 * The area hearts fly up in when something is liked: each heart rises from the bottom centre,
 * swaying to one side as it fades, and is removed at the top.
 */
class FlyingHeartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var count = 0

    fun addHeart() {
        val heart = ImageView(context)
        heart.setImageResource(R.mipmap.icon_zan_h)
        addView(heart, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        val sway = width / 4f * if (count++ % 2 == 0) 1 else -1
        heart.animate()
            .translationY(-height.toFloat())
            .translationX(sway)
            .alpha(0f)
            .setDuration(1500)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(heart)
                }
            })
            .start()
    }
}
