/*
 * Handles taps on the search icon by constructing a SearchChatroomDialog for the host activity,
 * which is cast to BaseActivity. A null view is only reported.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

class SearchClickListener(val fragment: ChatRoomFragment) :
        OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        SearchChatroomDialog(fragment.activity as BaseActivity)
    }

}
