/*
 * Binds one Comment to its row and gives each tappable part its own handler class. Each handler is
 * built with the interval 500 and a reference back to this holder, so it can use the holder's
 * context, onItemClickListener, dp25 and dumpUserInfo. A touch listener records where the finger
 * went down, so a long press can report screen coordinates.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opensource.svgaplayer.SVGAImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.user.UserInfoActivity

/**
 * A comment row: the author's avatar and name (both open the profile), the text (a tap goes to
 * onItemClickListener, a long press to onLongClickListener with the row's position), the like
 * toggle, and the count of replies, whose tap goes to onItemClickListener too.
 */
open class CommentViewHolder(
    val context: Context,
    itemView: View,
    val onItemClickListener: OnBindingItemClickListener?,
    private val onLongClickListener: OnLongClickListener?
) : RecyclerView.ViewHolder(itemView) {
    /** The like icon's padding, which leaves room for its animation. */
    val dp25 = ScreenUtil.dip2px(context, 25f)
    /**
     * Raw screen coordinates of the last touch on the text area, written by the touch listener and
     * read by the long-press handler.
     */
    private var touchX = 0f
    private var touchY = 0f

    /**
     * Each bind replaces every listener, so a recycled row never keeps the handlers of its
     * previous comment.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setData(comment: Comment, position: Int) {
        val head = itemView.findViewById<ImageView>(R.id.comment_head)
        // A missing user or photo passes a null url to loadUrl.
        head.loadUrl(comment.user?.photo?.small_url, circle = true)
        head.setOnClickListener(CommentHeadClickListener(head, 0, 500, this, comment))
        val name = itemView.findViewById<TextView>(R.id.comment_name)
        name.text = comment.user?.name
        name.setOnClickListener(CommentNameClickListener(name, 0, 500, this, comment))
        itemView.findViewById<TextView>(R.id.comment_content).text = comment.content
        val content = itemView.findViewById<LinearLayout>(R.id.feed_content_layout)
        content.setOnClickListener(CommentContentClickListener(content, 0, 500, this, comment))
        // Returning false lets the touch go on to the click and long-press handlers; this listener
        // only records rawX and rawY.
        content.setOnTouchListener { _, event ->
            touchX = event.rawX
            touchY = event.rawY
            false
        }
        // Returning true consumes the long press, so no click follows it; position is the one
        // given at bind time.
        content.setOnLongClickListener {
            onLongClickListener?.onLongClick(it, position, touchX, touchY)
            true
        }
        val like = itemView.findViewById<SVGAImageView>(R.id.nearby_head_like_iv)
        // Padding and icon are set again on every bind, because the like animation clears them on
        // a view that may be recycled.
        like.setPadding(dp25, dp25, dp25, dp25)
        like.setImageResource(if (comment.liked) R.mipmap.icon_zan_s1 else R.mipmap.icon_zan_u1)
        like.setOnClickListener(CommentLikeClickListener(like, 0, 500, this, comment))
        val children = itemView.findViewById<LinearLayout>(R.id.comment_child_layout)
        // The replies layout is hidden when child_count is 0 or less; its listener is set either
        // way.
        children.setShow(comment.child_count > 0)
        children.setOnClickListener(CommentChildrenClickListener(children, 0, 500, this, comment))
        itemView.findViewById<TextView>(R.id.comment_child_tv_0).run {
            // child_count fills the format argument of Nearby_CommentReplies, so 3 replies show
            // that string with 3.
            text = context.getString(R.string.Nearby_CommentReplies, comment.child_count)
            setOnClickListener(CommentFirstChildClickListener(this, 0, 500, this@CommentViewHolder, comment))
        }
        itemView.findViewById<TextView>(R.id.comment_child_tv_1).run {
            // The second and third reply lines are always hidden here but still get their
            // handlers.
            setShow(false)
            setOnClickListener(CommentSecondChildClickListener(this, 0, 500, this@CommentViewHolder, comment))
        }
        itemView.findViewById<TextView>(R.id.comment_child_tv_2).run {
            setShow(false)
            setOnClickListener(CommentThirdChildClickListener(this, 0, 500, this@CommentViewHolder, comment))
        }
    }

    fun dumpUserInfo(userId: String?) {
        // userId goes to the builder unchecked, and the holder's context starts the profile
        // screen.
        context.startActivity(UserInfoActivity.Builder().setAccount(userId).build(context))
    }
}
