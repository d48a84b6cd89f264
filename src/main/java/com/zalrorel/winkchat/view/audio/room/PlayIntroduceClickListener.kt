/*
 * Opens the room's play-introduce dialog on click and keeps it on the activity as
 * playIntroduceDialog. time1 goes to OnPreventRepeatedClickListener, whose onPreventClick hook
 * this class overrides.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class PlayIntroduceClickListener(
    val v: View,
    val time: Int,
    time1: Int,
    val activity: BaseAudioRoomActivity
) :
    OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        // A null view is reported, but the dialog still opens.
        if (v == null) uploadNullPointerException()
        activity.playIntroduceDialog = DialogUtil.showCenterDialog(
            activity,
            R.layout.dialog_room_play_introduce_message, PlayIntroduceDialogInit(this)
        )
    }
}
