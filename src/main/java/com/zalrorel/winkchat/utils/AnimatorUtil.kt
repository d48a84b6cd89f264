package com.zalrorel.winkchat.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

object AnimatorUtil {
    /**
     * Starts animating [target]'s [property] through [values] over [duration] ms. [listener] gets
     * 0 on start, 1 on end, 2 on cancel and 3 on each repeat.
     */
    fun start(target: Any, property: String, duration: Long, vararg values: Float, listener: ((Int) -> Unit)? = null): ObjectAnimator =
        ObjectAnimator.ofFloat(target, property, *values).apply {
            this.duration = duration
            if (listener != null) addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = listener(0)
                override fun onAnimationEnd(animation: Animator) = listener(1)
                override fun onAnimationCancel(animation: Animator) = listener(2)
                override fun onAnimationRepeat(animation: Animator) = listener(3)
            })
            start()
        }
}

/**
 * Replaces the animator's listeners with one that runs [onEnd] when it ends; null just removes
 * them.
 */
fun <T : Animator> T.setListener(onEnd: (() -> Unit)?): T {
    removeAllListeners()
    if (onEnd != null) addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = onEnd()
    })
    return this
}

/**
 * Animates the view's [property] through [values] over [duration] ms; [listener] as in
 * [AnimatorUtil.start].
 */
fun View.startAnimator(property: String, duration: Long, vararg values: Float, listener: ((Int) -> Unit)? = null): ObjectAnimator =
    AnimatorUtil.start(this, property, duration, *values, listener = listener)

@JvmName("startAnimatorThrough")
fun View.startAnimator(property: String, duration: Long, values: FloatArray, listener: ((Int) -> Unit)?): ObjectAnimator =
    startAnimator(property, duration, *values, listener = listener)

@JvmName("startAnimatorOf")
fun startAnimator(view: View, property: String, duration: Long, vararg values: Float, listener: ((Int) -> Unit)? = null): ObjectAnimator =
    view.startAnimator(property, duration, *values, listener = listener)

/**
 * Counts through these values over [duration] ms, handing each step to [update].
 */
fun IntArray.startInt(duration: Long, update: (Int) -> Unit): ValueAnimator = ValueAnimator.ofInt(*this).apply {
    this.duration = duration
    addUpdateListener { update(it.animatedValue as Int) }
    start()
}
