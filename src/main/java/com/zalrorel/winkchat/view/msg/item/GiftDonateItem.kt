/*
 * Binds a gift message row with the gift picture from msg.thumb, the gift's name, the price text
 * and an avatar. Left or right view ids are chosen by isLeft. The avatar URL comes from the
 * photoUrl lambda each time the row binds.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.GiftPresenterAttachment
import com.zalrorel.winkchat.utils.extend.loadUrl

/**
 * A gift given in the chat, on the left (received) or the right (sent): its picture, name and price. A tap on the
 * picture plays the gift's animation.
 */
class GiftDonateItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener,
    private val isLeft: Boolean,
    private val photoUrl: () -> String?
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        val msg = msg ?: return
        val image = itemView.findViewById<ImageView>(if (isLeft) R.id.left_donte_gift_img else R.id.right_donte_gift_img)
        image.loadUrl(msg.thumb)
        // The tap reports the image view itself, so the screen receives the gift picture as the
        // clicked view.
        image.setOnClickListener { onItemClickListener.onClicked(image, msg) }
        image.setOnTouchListener(viewStartTouchListener)
        image.setOnLongClickListener(longClickListener)
        // msg.title wins. Only when it is null does the attachment's giftName show, and an
        // attachment that is not a GiftPresenterAttachment gives null.
        itemView.findViewById<TextView>(R.id.gift_name).text = msg.title ?: (msg.customData as? GiftPresenterAttachment)?.giftName
        itemView.findViewById<TextView>(R.id.gift_price).text = msg.showContent
        // photoUrl() is called at every bind, so the avatar uses the URL current at that moment,
        // which may be null.
        itemView.findViewById<ImageView>(if (isLeft) R.id.left_head else R.id.right_head).loadUrl(photoUrl(), circle = true)
    }
}
