/*
 * On each animation frame, stores the animator's current Int in the shared IntRef, then passes it
 * to update if one was given.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import kotlin.jvm.internal.Ref

/**
 * Update listener of an Int animation of [duration] ms started by [owner]: keeps the current value in [value] and
 * hands it to [update].
 */
class StartIntUpdateListener(
    duration: Long,
    private val update: ((Int) -> Unit)?,
    owner: () -> Unit,
    private val value: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue must be an Int, as ValueAnimator.ofInt gives. With any other animator,
        // this cast throws ClassCastException.
        value.element = animation.animatedValue as Int
        update?.invoke(value.element)
    }
}
