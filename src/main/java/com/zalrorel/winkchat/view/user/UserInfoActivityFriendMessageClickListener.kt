/*
 * Handles the message button on the user info screen once the base class has filtered out repeated
 * clicks. It requires login, then opens the publish-style picker on one's own profile, closes the
 * screen when it was opened from a chat, or otherwise starts a peer chat with the shown account.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity
import com.zalrorel.winkchat.view.msg.P2PChatActivity

class UserInfoActivityFriendMessageClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val manager: UserManager,
    private val activity: UserInfoActivity
) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        if (!activity.judgeLogin()) {
            return
        }
        if (activity.isSelf) {
            activity.startActivity(Intent(activity, SelectPublishStyleActivity::class.java))
        } else if (activity.intent.getBooleanExtra("from_chat", false)) {
            // The screen was opened from a chat, so finishing it returns to the previous screen
            // instead of starting another chat.
            activity.finish()
        } else {
            // The sessionName extra is null while userInfo has not been loaded.
            activity.startActivity(
                Intent(activity, P2PChatActivity::class.java)
                    .putExtra("sessionId", activity.curAccount)
                    .putExtra("sessionName", activity.userInfo?.name)
            )
        }
    }

}
