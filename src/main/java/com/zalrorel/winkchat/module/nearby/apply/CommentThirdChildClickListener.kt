/*
 * Tap handler on the third reply line, also kept hidden by CommentViewHolder. A click past the
 * repeat guard hands comment_child_tv_2 and the comment to onItemClickListener, which in
 * DynamicDetailActivity opens the replies screen.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * Click handler that hands the third child comment text view to the holder's item click listener.
 */
class CommentThirdChildClickListener(
    v: View,
    time: Int,
    interval: Int,
    private val holder: CommentViewHolder,
    private val comment: Comment
) : OnPreventRepeatedClickListener(interval) {
    /**
     * The text view is looked up again from holder.itemView, so its id reaches the listener even
     * if clickedView is null.
     */
    override fun onPreventClick(clickedView: View?) {
        // A null clicked view is only reported; the listener call below still runs.
        if (clickedView == null) {
            uploadNullPointerException()
        }
        // With no listener set, the click does nothing.
        holder.onItemClickListener?.onClicked(
            holder.itemView.findViewById<TextView>(R.id.comment_child_tv_2),
            comment
        )
    }

}
