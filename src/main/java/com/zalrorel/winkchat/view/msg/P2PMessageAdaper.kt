/*
 * Maps each chat message to a row kind, inflates that kind's layout and builds its view holder,
 * then leaves binding to the holder. getItemViewType turns the message's itemType into a Row
 * through row(), and the Row's ordinal is the view type, so onCreateViewHolder gets the Row back
 * from Row.values(). Left rows get a lookup for the other user's photo, and right rows get one for
 * the signed-in user's small photo. Both lookups read the current value each time they are called.
 * All holders share the click and long-click listeners given to the adapter.
 */
package com.zalrorel.winkchat.view.msg

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.view.msg.item.CardMsgItem
import com.zalrorel.winkchat.view.msg.item.GiftDonateItem
import com.zalrorel.winkchat.view.msg.item.ImageMsgItem
import com.zalrorel.winkchat.view.msg.item.NormalSysSendMsg
import com.zalrorel.winkchat.view.msg.item.P2PItemType
import com.zalrorel.winkchat.view.msg.item.P2PViewHolder
import com.zalrorel.winkchat.view.msg.item.StartaAudioRoomItem
import com.zalrorel.winkchat.view.msg.item.SystemFeedInformItem
import com.zalrorel.winkchat.view.msg.item.SystemGiftInformItem
import com.zalrorel.winkchat.view.msg.item.SystemInformItem
import com.zalrorel.winkchat.view.msg.item.SystemTipItem
import com.zalrorel.winkchat.view.msg.item.TextMsgItem
import com.zalrorel.winkchat.view.msg.item.VoucherItem

/**
 * The rows of a one-to-one or a system chat: each message's itemType picks its row. The list is the screen's own,
 * so the screen adds and removes rows there and notifies this adapter.
 */
class P2PMessageAdaper(
    private val context: Context,
    private val msgList: MutableList<Msg>,
    private val onItemClickListener: OnBindingItemClickListener,
    private val onLongClickListener: OnLongClickListener
) : RecyclerView.Adapter<P2PViewHolder>() {

    /**
     * The ordinal of each entry is its view type. Several kinds share a layout but stay separate
     * types, so each can get its own holder class or click id.
     */
    private enum class Row(val layoutId: Int) {
        LEFT_TEXT(R.layout.p2p_left_text), RIGHT_TEXT(R.layout.p2p_right_text),
        LEFT_IMAGE(R.layout.p2p_left_image), RIGHT_IMAGE(R.layout.p2p_right_image),
        LEFT_GIFT(R.layout.p2p_left_gift), RIGHT_GIFT(R.layout.p2p_right_gift),
        /**
         * These four card kinds share p2p_card and differ only in the click id given to
         * CardMsgItem.
         */
        GIFT_TIP(R.layout.p2p_card), REDPACKET(R.layout.p2p_card), GIVE_VIP(R.layout.p2p_card), ROOM_INVITE(R.layout.p2p_card),
        TIP(R.layout.p2p_system_tip), ALERT(R.layout.p2p_alert), SYSTEM_INFORM(R.layout.p2p_system_inform),
        /**
         * FEED_LIKED and START_ROOM reuse the left text layout but bind with their own holders.
         */
        SYSTEM_GIFT(R.layout.p2p_system_gift), VOUCHER(R.layout.p2p_voucher), FEED_LIKED(R.layout.p2p_left_text),
        START_ROOM(R.layout.p2p_left_text)
    }

    /**
     * The other account and its photo, shown beside the received rows.
     */
    private var otherUserIdAndPhotoUrl: Pair<String, String?> = Pair("", null)

    /**
     * Left-row lookups made after this call see the new photo. No notify is sent here, so rows
     * refresh only when they are bound again.
     */
    fun setOtherUserIdAndPhotoUrl(pair: Pair<String, String?>) {
        otherUserIdAndPhotoUrl = pair
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getItem(position: Int): Msg? = msgList.getOrNull(position)

    override fun getItemCount() = msgList.size

    /**
     * For example, a rightimagemsg gives Row.RIGHT_IMAGE, and its ordinal 3 is returned.
     */
    override fun getItemViewType(position: Int): Int = row(msgList[position]).ordinal

    /**
     * Any itemType not listed falls back to LEFT_TEXT, the received text row.
     */
    private fun row(msg: Msg): Row = when (msg.itemType) {
        P2PItemType.righttextmsg, P2PItemType.rightavchat -> Row.RIGHT_TEXT
        P2PItemType.leftimagemsg, P2PItemType.leftDiyEmojiMsg -> Row.LEFT_IMAGE
        P2PItemType.rightimagemsg, P2PItemType.rightDiyEmojiMsg -> Row.RIGHT_IMAGE
        P2PItemType.leftgiftdonte -> Row.LEFT_GIFT
        P2PItemType.rightgiftdonte -> Row.RIGHT_GIFT
        P2PItemType.giftgettip -> Row.GIFT_TIP
        P2PItemType.redpacket -> Row.REDPACKET
        // Received and sent VIP gifts share one card kind, and CardMsgItem places the card by
        // message direction.
        P2PItemType.receiveGiveVip, P2PItemType.sendGiveVip -> Row.GIVE_VIP
        P2PItemType.roomInvite, P2PItemType.roomInviteright -> Row.ROOM_INVITE
        P2PItemType.systemtip -> Row.TIP
        // These three message kinds share the alert row built by NormalSysSendMsg.
        P2PItemType.cpInvite, P2PItemType.cpBreakUp, P2PItemType.serverAlertMsg -> Row.ALERT
        // Only a notice with a picture and a link has the picture card; a plain system message is text.
        P2PItemType.systeminform -> if (msg.customData is SystemDiscountMsgAttachment) Row.SYSTEM_INFORM else Row.LEFT_TEXT
        P2PItemType.giftinform -> Row.SYSTEM_GIFT
        P2PItemType.securitie -> Row.VOUCHER
        P2PItemType.feedlikedtip -> Row.FEED_LIKED
        P2PItemType.startAudioRoom -> Row.START_ROOM
        else -> Row.LEFT_TEXT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): P2PViewHolder {
        // viewType must be an ordinal from getItemViewType; any other value throws
        // ArrayIndexOutOfBoundsException.
        val row = Row.values()[viewType]
        val view = LayoutInflater.from(context).inflate(row.layoutId, parent, false)
        // The lambdas put off reading the photo until a holder asks, so each call sees the current
        // pair and the current user.
        val other = { otherUserIdAndPhotoUrl.second }
        // This is null when there is no user info or the user has no photo.
        val mine = { UserManager.getInstance().userInfo?.photo?.small_url }
        // The when covers every Row, so adding an entry without a branch fails to compile.
        return when (row) {
            // The Boolean is true for left (received) rows and false for right (sent) rows.
            Row.LEFT_TEXT -> TextMsgItem(context, view, onItemClickListener, onLongClickListener, true, other)
            Row.RIGHT_TEXT -> TextMsgItem(context, view, onItemClickListener, onLongClickListener, false, mine)
            Row.LEFT_IMAGE -> ImageMsgItem(context, view, onItemClickListener, onLongClickListener, true, other)
            Row.RIGHT_IMAGE -> ImageMsgItem(context, view, onItemClickListener, onLongClickListener, false, mine)
            Row.LEFT_GIFT -> GiftDonateItem(context, view, onItemClickListener, onLongClickListener, true, other)
            Row.RIGHT_GIFT -> GiftDonateItem(context, view, onItemClickListener, onLongClickListener, false, mine)
            // CardMsgItem sets this id as the card's view id, which is how the click listener
            // tells the four cards apart.
            Row.GIFT_TIP -> CardMsgItem(context, view, onItemClickListener, onLongClickListener, R.id.gift_tip_btn)
            Row.REDPACKET -> CardMsgItem(context, view, onItemClickListener, onLongClickListener, R.id.redpacket_layout)
            Row.GIVE_VIP -> CardMsgItem(context, view, onItemClickListener, onLongClickListener, R.id.msg_content)
            Row.ROOM_INVITE -> CardMsgItem(context, view, onItemClickListener, onLongClickListener, R.id.room_invite)
            Row.TIP -> SystemTipItem(context, view, onItemClickListener, onLongClickListener)
            Row.ALERT -> NormalSysSendMsg(context, view, onItemClickListener, onLongClickListener)
            Row.SYSTEM_INFORM -> SystemInformItem(context, view, onItemClickListener, onLongClickListener)
            Row.SYSTEM_GIFT -> SystemGiftInformItem(context, view, onItemClickListener, onLongClickListener)
            Row.VOUCHER -> VoucherItem(context, view, onItemClickListener, onLongClickListener)
            Row.FEED_LIKED -> SystemFeedInformItem(context, view, onItemClickListener, onLongClickListener)
            Row.START_ROOM -> StartaAudioRoomItem(context, view, onItemClickListener, onLongClickListener)
        }
    }

    /**
     * The holder gets the list and the position rather than a single message, and finds its own
     * message there.
     */
    override fun onBindViewHolder(holder: P2PViewHolder, position: Int) = holder.setData(msgList, position)
}
