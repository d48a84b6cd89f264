/*
 * Opens the chat peer's profile screen, marked as coming from a chat, when this listener's view is
 * tapped, and slides it in with a custom animation.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserInfoActivity

class P2PChatFragmentUserInfoClickListener(private val v: View, private val time: Int, delay: Int, private val fragment: P2PChatFragment) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The profile opens only when judgeSessionName() is false and the session is not IS_CS.
        if (!fragment.judgeSessionName() && !fragment.IS_CS) {
            // The intent is built with requireActivity(), which throws if the fragment is
            // detached. The start below, by contrast, does nothing when the activity is null.
            val intent = UserInfoActivity.Builder()
                    .setFromChat()
                    .setAccount(fragment.sessionId)
                    .build(fragment.requireActivity())
            fragment.activity?.startActivity(intent)
            // This must run right after startActivity so the animation applies to that launch.
            fragment.activity?.overridePendingTransition(R.anim.activity_of_left, R.anim.activity_0__100)
        }
    }

}
