/*
 * Opens RankListActivity for the current room when the view is tapped. It starts from the activity
 * that clickView belongs to and passes the room id under the "roomId" extra.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.RankListActivity

class RankListJumpClickListener(
    val v: View,
    val time: Int,
    time1: Int,
    val clickView: View,
    val isAddSingleTopFlag: Boolean,
    val activity: BaseAudioRoomActivity
) :
    OnPreventRepeatedClickListener(time1) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        clickView.getActivity().run {
            val intent = Intent(this, RankListActivity::class.java)
            intent.putExtra("roomId", activity.roomId)
            // With isAddSingleTopFlag set, a RankListActivity already at the top of the stack is
            // reused instead of a new one being stacked.
            if (isAddSingleTopFlag) intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
    }
}
