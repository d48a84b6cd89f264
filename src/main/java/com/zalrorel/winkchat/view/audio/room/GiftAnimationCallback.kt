/*
 * Loops the gift SVGA animation with a pause. When a run finishes, the R.id.gift view is reset to
 * frame 0 and restarted after 3000 ms. Both steps are skipped once the activity is finishing, and
 * the other callbacks do nothing.
 */
package com.zalrorel.winkchat.view.audio.room

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView

class GiftAnimationCallback(private val activity: AudienceAudioRoomActivity) : SVGACallback {
    override fun onStep(frame: Int, percentage: Double) {
    }

    override fun onFinished() {
        if (activity.isOnFinish) return
        activity.findViewById<SVGAImageView>(R.id.gift)?.stepToFrame(0, false)
        HandlerPool.postDelayed(3000L) {
            // The finishing state is checked again because the activity may start closing during
            // the 3 second delay.
            if (!activity.isOnFinish) {
                activity.findViewById<SVGAImageView>(R.id.gift)?.startAnimation()
            }
        }
    }

    override fun onPause() {
    }

    override fun onRepeat() {
    }
}
