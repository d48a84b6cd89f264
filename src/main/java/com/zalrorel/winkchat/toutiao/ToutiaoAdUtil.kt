package com.zalrorel.winkchat.toutiao

import android.content.Context

/**
 * Rewarded video ads of the task center. The ad SDK here is a stand-in that serves no ad, so none is shown and
 * no reward follows.
 */
object ToutiaoAdUtil {
    fun showAd(context: Context?) {
    }
}
