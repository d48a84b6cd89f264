/*
 * Opens a user's profile through the owning RefreshTask's fragment using the id captured at
 * construction, while OnPreventRepeatedClickListener filters repeated clicks within delay.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class EnterUserInfoListener(
    private val v: View?, private val time: Int, delay: Int, private val user: UserInfo,
    private val owner: RefreshTask
) : OnPreventRepeatedClickListener(delay) {


    override fun onPreventClick(v: View?) {
        // A null view is only reported; the profile still opens.
        if (v == null) {
            uploadNullPointerException()
        }
        owner.fragment.enterUserInfo(user.id)
    }
}
