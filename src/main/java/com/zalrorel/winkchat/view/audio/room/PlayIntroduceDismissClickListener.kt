/*
 * Dismisses the activity's play-introduction dialog on a tap; the ?. call does nothing when
 * playIntroduceDialog is null.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PlayIntroduceDismissClickListener(private val activity: BaseAudioRoomActivity, time: Int) : OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()

        activity.playIntroduceDialog?.dismiss()
    }
}
