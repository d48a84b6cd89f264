/*
 * Binds one card message. The card is aligned to the end for outgoing messages and to the start
 * otherwise, its text comes from the attachment type, and tap, touch and long press are wired up.
 * The card's view id is replaced by clickId at construction, so onClicked receives a view whose id
 * names the card kind.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.GiveVipAttachment
import com.zalrorel.winkchat.model.extension.RedpacketAttachment
import com.zalrorel.winkchat.model.extension.RoomInviteAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum

/**
 * A card that a tap acts on: the gift tip, a red packet, a VIP gift or a room invite. The card takes [clickId],
 * the id by which the screens tell these taps apart, and sits on the sender's side.
 */
class CardMsgItem(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener,
    clickId: Int
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    /**
     * After this, msg_card no longer finds the card in this item, so the card is kept in this
     * field instead.
     */
    private val card: View = itemView.findViewById<View>(R.id.msg_card).apply { id = clickId }

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // When the base leaves no message, the row keeps whatever it showed before.
        val msg = msg ?: return
        (card.layoutParams as LinearLayout.LayoutParams).gravity = if (msg.type == MsgDirectionEnum.Out) Gravity.END else Gravity.START
        // requestLayout is needed because the params object is changed in place rather than
        // assigned back.
        card.requestLayout()
        // For example, a RoomInviteAttachment with null data shows the invite title with an empty
        // name, and an unknown attachment shows the gift-accept text.
        itemView.findViewById<TextView>(R.id.msg_card_text).text = when (val data = msg.customData) {
            is RedpacketAttachment -> data.txt
            is GiveVipAttachment -> data.data?.message ?: context.getString(R.string.VIP_GiveVipContent)
            is RoomInviteAttachment -> context.getString(R.string.Invite_ComeToLivingRoomTitle, data.data?.name ?: "")
            else -> context.getString(R.string.IM_ReceiveGitfAcceptMessage)
        }
        // The listeners are set again on every bind, so a recycled holder always acts on its
        // current msg.
        card.setOnClickListener { onItemClickListener.onClicked(card, msg) }
        card.setOnTouchListener(viewStartTouchListener)
        card.setOnLongClickListener(longClickListener)
    }
}
