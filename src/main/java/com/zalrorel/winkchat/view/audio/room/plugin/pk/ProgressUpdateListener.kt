/*
 * Drives the width of the row's ivProgressPk bar from an Int ValueAnimator, looking the view up
 * through the row Fragment on every frame.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.theWidth
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class ProgressUpdateListener(private val time: Long, private val
listener: Function1<*, *>?,
                             private val find: ViewFind
):
    ValueAnimator.AnimatorUpdateListener {
    /**
     * Values that are not Int are ignored, so this listener only fits animators built with ofInt.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        (animation.animatedValue as? Int)?.let {
            (find as Fragment).view!!.findViewById<ImageView>(R.id.ivProgressPk).theWidth = it
        }
    }

}
