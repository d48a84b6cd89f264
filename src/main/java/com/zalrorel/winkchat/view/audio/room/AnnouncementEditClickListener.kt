/*
 * Handles a tap on the announcement entry by opening NoticeEditActivity seeded with the room's
 * current announcement. When a result returns, it sends the text through iPost.editAnnouncement
 * and then shows it in the dialog's etDialogMsg field.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.NoticeEditActivity
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main

class AnnouncementEditClickListener(
    private val dialogView: View,
    private val activity: BaseAudioRoomActivity,
    time: Int
) : OnPreventRepeatedClickListener(time) {

    override fun onPreventClick(v: View?) {
        v ?: uploadNullPointerException()

        // Runs when the editor returns: a null intent or a missing "data" extra falls back to the
        // existing announcement, so the post is then made with the unchanged text.
        val handler: (BaseAudioRoomActivity, Intent?) -> Unit = { receiver, intent ->
            val content = intent?.getStringExtra("data") ?: receiver.chatRoomInfo.announcement

            receiver.main {
                val editAnnouncementResponse = iPost.editAnnouncement(receiver.chatRoomInfo.roomid, content)
                val editAnnouncementResult = editAnnouncementResponse.checkAndGet()

                // Runs only once checkAndGet has returned, so the dialog shows the new text only
                // after the server reply has been checked.
                dialogView.findViewById<TextView>(R.id.etDialogMsg).text = content
            }
        }

        activity.jumpForResult2(
            Intent(activity, NoticeEditActivity::class.java).also {
                it.putExtra("data", activity.chatRoomInfo.announcement)
            },
            true,
            handler
        )
    }
}
