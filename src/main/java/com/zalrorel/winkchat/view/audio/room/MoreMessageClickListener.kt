/*
 * Clears the unread-message banner and scrolls the chat list. The count is reset to 0 before the
 * label is rebuilt, so the TextView reads 0 followed by Live_numNewMsg. The label is then hidden,
 * and scrollToPosition(true) is called.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MoreMessageClickListener(private val clickedView: View, private val time: Int, preventTime: Int,private val activity: AudienceAudioRoomActivity):OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.unReadMsgCount = 0
        val moreMessage = activity.findViewById<TextView>(R.id.more_message)
        moreMessage.text = activity.unReadMsgCount.toString() + activity.getString(R.string.Live_numNewMsg)
        moreMessage.visibility = View.GONE
        activity.scrollToPosition(true)
    }
}
