/*
 * Closes the comment detail screen when the back control is clicked; the delay argument goes to
 * OnPreventRepeatedClickListener, which calls onPreventClick.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class BackClickListener(private val v: View, private val time: Int, delay: Int, private val activity: CommentDetailActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        activity.finish()
    }

}
