/*
 * Starts playback on click by calling playVideo on the fragment held by the VideoPageHelper. A
 * null view is reported, but playback still starts.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PlayVideoClickListener(view: View, time: Int, interval: Int, val helper: VideoPageHelper) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        helper.fragment.playVideo()
    }
}
