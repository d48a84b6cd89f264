/*
 * Forwards a debounced click to activity.selectPhoto; a null view is reported but the call still
 * happens.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class SelectPhotoClickListener(
        private val v: View,
        private val time: Int,
        delay: Int,
        private val activity: AudienceAudioRoomActivity
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (null == v) uploadNullPointerException()
        activity.selectPhoto()
    }
}
