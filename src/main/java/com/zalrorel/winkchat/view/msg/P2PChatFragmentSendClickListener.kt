/*
 * Handles a tap on the send button. When the button is fully transparent, the tap works as the
 * other-panel button. Otherwise the typed text is sent once the block check passes.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class P2PChatFragmentSendClickListener(private val v: View, private val time: Int, delay: Int, private val fragment: P2PChatFragment) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            // A null view is reported, and the tap is still handled.
            uploadNullPointerException()
        }
        // A fully transparent send button means the input holds nothing to send, so the tap is
        // passed on to the ivOther button instead.
        if (fragment.requireView().findViewById<TextView>(R.id.sendBtn).alpha == 0f) {
            // performClick runs ivOther's own click listener, so that button's behaviour applies
            // unchanged.
            fragment.requireView().findViewById<ImageView>(R.id.ivOther).performClick()
        } else {
            // The text is sent only if the block check in checkIsBlackOfDialog lets the callback
            // run.
            YxUtil.getInstance().checkIsBlackOfDialog(fragment.activity, fragment.sessionId, fragment.resources.getString(R.string.Black_SendMessageTitle), fragment.resources.getString(R.string.IM_RemoveBlockAndSendMessage)) {
                // The input is read inside the callback, so the text sent is what the field holds
                // when the check passes, not what it held at the tap.
                val et = fragment.requireView().findViewById<EditText>(R.id.chat_input)
                val s = et.text.toString()
                // An empty input sends nothing and is left as it is.
                if ("" != s) {
                    // The input is cleared after its text is captured in s, so doSendText still
                    // gets the typed text.
                    fragment.requireView().findViewById<EditText>(R.id.chat_input).setText("")
                    fragment.doSendText(s)
                }
            }
        }
    }

}
