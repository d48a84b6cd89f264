/*
 * Closes the chat input. It dismisses the emoji dialog, hides the input group and the keyboard,
 * and scrolls the message list back to its last item.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class HideInputClickListener(
        private val v: View,
        private val time: Int,
        delay: Int,
        private val activity: AudienceAudioRoomActivity
) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (null == v) uploadNullPointerException()
        activity.emojiDialog?.dismiss()
        // The field is set to null so later code that uses the emoji dialog through ?. finds none.
        activity.emojiDialog = null
        activity.findViewById<Group>(R.id.input_layout).visibility = View.GONE
        KeyBoardUtil.HideKeyboard(activity.findViewById(R.id.input))
        // itemCount - 1 is the index of the newest message.
        activity.findViewById<RecyclerView>(R.id.message_list).scrollToPosition(activity.msgAdapter.itemCount - 1)
    }
}
