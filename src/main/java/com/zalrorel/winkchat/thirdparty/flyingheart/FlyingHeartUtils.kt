package com.zalrorel.winkchat.thirdparty.flyingheart

object FlyingHeartUtils {
    /**
     * Sends one heart up the view.
     */
    @JvmStatic
    fun playFlying(view: FlyingHeartView?) {
        view?.addHeart()
    }
}
