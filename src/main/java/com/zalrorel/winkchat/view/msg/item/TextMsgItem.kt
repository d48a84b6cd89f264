/*
 * Binds a text row on the side chosen by isLeft. After the base records the message and time
 * label, text() builds the bubble text, and the message's click ranges become spans that start
 * their intents. Then the call icon, avatar and translation are set, plus the failure mark on the
 * sent side. Every visibility and listener is set again on each bind, because the holder is reused
 * for other messages.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.FollowAttachment
import com.zalrorel.winkchat.model.extension.SystemUserSuggestedAttachment
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum

/**
 * A text bubble on the left (received text, calls and notices) or on the right (sent text and calls), with its
 * translation under it. Taps and long presses on the bubble and the translation go to the listeners; on the right
 * a failed send shows a mark whose tap asks to send again. Notices' linked parts open their screens.
 */
class TextMsgItem(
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
        val layout = itemView.findViewById<View>(if (isLeft) R.id.left_text_layout else R.id.right_text_layout)
        val textView = itemView.findViewById<TextView>(if (isLeft) R.id.left_msg else R.id.right_msg)
        // Cleared first, so a holder reused after a notice with links drops LinkMovementMethod
        // when this message has none.
        textView.movementMethod = null
        textView.text = text(msg)
        // Spans are added only when multiClick is set and clicks is non-empty. Each range indexes
        // into the final text, title included, and must fall within it, or setSpan throws
        // IndexOutOfBoundsException.
        if (msg.multiClick && !msg.clicks.isNullOrEmpty()) {
            textView.text = SpannableString(textView.text).apply {
                msg.clicks.forEach { click ->
                    setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // A click range without an intent does nothing.
                            click.intent?.let { context.startActivity(it) }
                        }
                    }, click.start, click.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            // Without this movement method the ClickableSpans would not receive taps.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        itemView.findViewById<ImageView>(if (isLeft) R.id.video_msg_left_icon else R.id.video_msg_right_icon).visibility =
            if (msg.itemType == P2PItemType.leftavchat || msg.itemType == P2PItemType.rightavchat) View.VISIBLE else View.GONE
        itemView.findViewById<ImageView>(if (isLeft) R.id.left_head else R.id.right_head).loadUrl(photoUrl(), circle = true)

        layout.setOnClickListener { onItemClickListener.onClicked(layout, msg) }
        layout.setOnTouchListener(viewStartTouchListener)
        layout.setOnLongClickListener(longClickListener)

        val translateLayout = itemView.findViewById<View>(if (isLeft) R.id.left_translate_layout else R.id.right_translate_layout)
        // Only null hides the translation; an empty string still shows the layout. The translation
        // takes long presses but has no tap listener.
        translateLayout.visibility = if (msg.translate == null) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(if (isLeft) R.id.left_translate else R.id.right_translate).text = msg.translate
        translateLayout.setOnTouchListener(viewStartTouchListener)
        translateLayout.setOnLongClickListener(longClickListener)

        if (!isLeft) {
            val fail = itemView.findViewById<View>(R.id.text_msg_send_fail)
            fail.visibility = if (msg.msgStatus == MsgStatusEnum.fail) View.VISIBLE else View.GONE
            fail.setOnClickListener { onItemClickListener.onClicked(fail, msg) }
        }
    }

    /**
     * The row's text: a title above the content when there is one, the liked notice's markup drawn, and the
     * follow and recommendation notices, which carry no text, told from their attachment.
     */
    private fun text(msg: Msg): CharSequence {
        val content: CharSequence = when {
            // The order decides the result. A likedinform row always parses showContent as HTML,
            // and any other row with showContent uses it as it is. Only after that are the
            // attachments consulted.
            msg.itemType == P2PItemType.likedinform -> Html.fromHtml(msg.showContent ?: "")
            msg.showContent != null -> msg.showContent
            msg.customData is FollowAttachment ->
                ((msg.customData as FollowAttachment).user?.name ?: "") + context.getString(R.string.IM_StardToFollowYou)
            msg.customData is SystemUserSuggestedAttachment ->
                context.getString(R.string.IM_systemRecommendUserTip) + ((msg.customData as SystemUserSuggestedAttachment).name ?: "")
            else -> ""
        }
        // A null or empty title returns the content alone; title "Hi" with content "ok" gives
        // "Hi\nok".
        return if (msg.title.isNullOrEmpty()) content else msg.title + "\n" + content
    }
}
