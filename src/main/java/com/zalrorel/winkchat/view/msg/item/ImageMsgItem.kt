/*
 * Binds one picture or custom-emoji row. The base setData runs first and records the message and
 * the time label. The row then picks the emoji view or this side's picture view by item type,
 * loads the local image into it, and wires tap, touch and long press. The avatar comes from
 * calling photoUrl on every bind, and on the sent side the failure mark follows the message
 * status.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum

/**
 * A picture or a custom emoji on the left (received) or the right (sent). A tap on a picture opens it large, a tap
 * on an emoji opens its preview; a long press opens the message menu. On the right a failed send shows a mark
 * whose tap asks to send again.
 */
class ImageMsgItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener,
    private val isLeft: Boolean,
    private val photoUrl: () -> String?
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // The base has just stored the row's message; a null one leaves the views as the last bind
        // left them. The local copy is non-null for the lambdas below.
        val msg = msg ?: return
        val isEmoji = msg.itemType == P2PItemType.leftDiyEmojiMsg || msg.itemType == P2PItemType.rightDiyEmojiMsg
        val image = itemView.findViewById<ImageView>(if (isLeft) R.id.left_image else R.id.right_image)
        val emoji = itemView.findViewById<ImageView>(R.id.ivDiyEmoji)
        // Both views get a visibility on every bind, since a recycled holder may have shown the
        // other kind before.
        image.visibility = if (isEmoji) View.GONE else View.VISIBLE
        emoji.visibility = if (isEmoji) View.VISIBLE else View.GONE
        val shown = if (isEmoji) emoji else image
        shown.loadUrl(msg.localImage)
        shown.setOnClickListener { onItemClickListener.onClicked(shown, msg) }
        // The touch listener records the press point that the long-press listener then reports.
        shown.setOnTouchListener(viewStartTouchListener)
        shown.setOnLongClickListener(longClickListener)
        itemView.findViewById<ImageView>(if (isLeft) R.id.left_head else R.id.right_head).loadUrl(photoUrl(), circle = true)
        if (!isLeft) {
            val fail = itemView.findViewById<View>(R.id.img_msg_send_fail)
            fail.visibility = if (msg.msgStatus == MsgStatusEnum.fail) View.VISIBLE else View.GONE
            fail.setOnClickListener { onItemClickListener.onClicked(fail, msg) }
        }
    }
}
