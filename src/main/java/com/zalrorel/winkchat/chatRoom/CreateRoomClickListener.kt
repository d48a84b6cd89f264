/*
 * Handles taps on the create button through OnPreventRepeatedClickListener(500). It checks login,
 * where judgeLoginAndShowDialog shows the dialog when needed, and calls
 * ChatRoomFragment.createRoom only for a logged-in user.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

class CreateRoomClickListener(
    val fragment: ChatRoomFragment
) : OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        // A null view is only reported. Handling continues, since v is not used afterwards.
        if (v == null) {
            uploadNullPointerException()
        }
        if (UserManager.getInstance()
                .judgeLoginAndShowDialog(fragment.activity!!).first == UserManager.LoginState.LOGINED
        ) {
            ChatRoomFragment.createRoom(fragment.activity as BaseActivity)

        }
    }
}
