/*
 * Tap handler on the author's name that does what the avatar handler does: once the repeat guard
 * lets a click through, the holder opens that user's profile.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * Click handler that opens the commenter's user info.
 */
class CommentNameClickListener(
    v: View,
    time: Int,
    interval: Int,
    private val holder: CommentViewHolder,
    private val comment: Comment
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(clickedView: View?) {
        // A null clicked view is only reported; user info still opens.
        if (clickedView == null) {
            uploadNullPointerException()
        }
        // The id comes from the comment bound when the handler was created, not from clickedView.
        holder.dumpUserInfo(comment.user_id)
    }
}
