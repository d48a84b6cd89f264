/*
 * Toggles the emoji panel below the comment input for a logged-in user, using activity.emojiDialog
 * as the open/closed state. When the field is null, the panel is created and the icon switches to
 * its selected image. Otherwise the panel is dismissed and the field cleared. The panel's own
 * dismiss callback also clears the field and restores the icon, which keeps the two in step.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.emoji.EmojiSelectDialog
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import kotlinx.android.synthetic.main.activity_comment_detail.*

class EmojiClickListener(private val v: View, private val time: Int, delay: Int, private val activity: CommentDetailActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first == UserManager.LoginState.LOGINED) {
            if (activity.emojiDialog == null) {
                activity.ivEmoji.setImageResource(R.mipmap.icon_emoji_s)
                // The last callback is the panel's send action. It repeats the login and non-empty
                // checks that the activity's send button makes, then sends and closes the panel.
                activity.emojiDialog = EmojiSelectDialog.createAndShows(activity.nearby_comment_et, activity.bottom_view, activity, { -> activity.emojiDialog = null; activity.ivEmoji.setImageResource(R.mipmap.icon_emoji_u) }, null, { itView ->
                    if (UserManager.getInstance().judgeLoginAndShowDialog(activity).first == UserManager.LoginState.LOGINED) {
                        if (activity.nearby_comment_et.text.toString() != "") {
                            activity.sendCommentFun()
                            activity.emojiDialog?.dismiss()
                            activity.emojiDialog = null
                        }
                    }
                })
            } else {
                // Clearing the field means the next tap creates a new panel.
                activity.emojiDialog?.dismiss()
                activity.emojiDialog = null
            }
        }
    }
}
