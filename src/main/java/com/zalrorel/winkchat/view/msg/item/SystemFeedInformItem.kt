/*
 * Binds a liked-post notice. After the base sets the message and time label, it shows the text on
 * the left layout. That layout gets the shared touch and long-press listeners, plus a click
 * listener built with this holder and the FeedLikedAttachment from the message's custom data.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.FeedLikedAttachment

/**
 * A notice that someone liked the user's post; a tap opens the post.
 */
class SystemFeedInformItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener) :
    P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        val layout = itemView.findViewById<View>(R.id.left_text_layout)
        // A null message or null text shows an empty string.
        itemView.findViewById<TextView>(R.id.left_msg).text = msg?.showContent ?: ""
        layout.setOnTouchListener(viewStartTouchListener)
        layout.setOnLongClickListener(longClickListener)
        layout.setOnClickListener(SystemFeedInformItemClickListener(layout, 0, 1000, this, msg?.customData as FeedLikedAttachment))
    }
}
