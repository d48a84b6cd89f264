/*
 * Binds a centred tip row. The base handles the message and time label, then the tip's text is
 * parsed as HTML, and the tip layout gets a click listener built with this holder and the layout
 * itself. No long-press listener is attached, so tips open no message menu.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg

/**
 * A centred tip in the chat, such as a revoked message or a failed send's explanation, whose text may be rich
 * text. A tap reports the tip layout with the message.
 */
class SystemTipItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener) :
    P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        val tipLayout = itemView.findViewById<View>(R.id.system_tip_layout)
        // A null message or content parses the empty string, giving empty text.
        itemView.findViewById<TextView>(R.id.system_tip_text).text = Html.fromHtml(msg?.showContent ?: "")
        tipLayout.setOnClickListener(SystemTipItemClickListener(tipLayout, 0, 500, this, tipLayout))
    }
}
