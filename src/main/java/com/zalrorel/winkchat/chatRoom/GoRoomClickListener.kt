/*
 * Handles taps on the go-room bar by setting emptyRoomNeedAlert and replaying a click on the
 * create button, so the request runs through CreateRoomClickListener. The flag lets
 * CreateRoomNetResult show its dialog for status 1.
 */
package com.zalrorel.winkchat.chatRoom

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class GoRoomClickListener(
    val fragment: ChatRoomFragment
) : OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        ChatRoomFragment.emptyRoomNeedAlert = true;
        fragment.requireView().findViewById<TextView>(R.id.tv_create).performClick()
    }

}
