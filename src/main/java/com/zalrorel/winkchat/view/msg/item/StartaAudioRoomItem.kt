/*
 * Binds an incoming chat message row. It wires click, touch and long-press handlers on the bubble
 * and shows the message's showContent in blue inside a localized template. It also toggles a video
 * icon and a translation block. For comment-type messages it fetches a feed in the background so
 * that a tap can open that feed's detail screen. setData runs super.setData first, then reads msg
 * and returns early when msg is null. curFeed is cleared on every bind and is filled only by a
 * response for the message that is still bound.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.extension.CommentAwardAttachment
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.ranges.IntRange

class StartaAudioRoomItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener) :
        P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    /**
     * Feed for the bound comment message. It stays null until the request succeeds, so a tap
     * before then does nothing.
     */
    var curFeed: Feed? = null

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)
        // When msg is null nothing below runs, and any listeners set by an earlier bind stay on
        // the views.
        msg?:return
        itemView.findViewById<LinearLayout>(R.id.left_text_layout).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the click is still forwarded to
                // onItemClickListener.
                if (v == null) uploadNullPointerException()
                onItemClickListener?.onClicked(itemView.findViewById<LinearLayout>(R.id.left_text_layout), msg)
            }
        })
        itemView.findViewById<LinearLayout>(R.id.left_text_layout).setOnTouchListener(viewStartTouchListener)
        itemView.findViewById<LinearLayout>(R.id.left_text_layout).setOnLongClickListener(longClickListener)
        val template = R.string.Live_established_imMsg.toText()
        // The formatted content starts where the placeholder sits. For a template "X %s Y" and
        // content "Ann", startIndex is 2 and the range passed to toColorSpan is 2..5.
        val startIndex = template.indexOf("%s")
        itemView.findViewById<TextView>(R.id.left_msg).text =
                template.format(msg?.showContent).toColorSpan(IntRange(startIndex, startIndex + (msg?.showContent?.length ?: 0)), Color.BLUE)
        // By default, tapping the text opens the profile for the account in msg.thumb. Comment
        // messages replace this listener further down.
        itemView.findViewById<TextView>(R.id.left_msg).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                context.startActivity(UserInfoActivity.Builder().setAccount(msg?.thumb).build(context))
            }

        })
        // Both branches set visibility because a recycled row may still carry the state from its
        // previous message.
        if (msg?.itemType == P2PItemType.leftavchat){
            itemView.findViewById<ImageView>(R.id.video_msg_left_icon).visibility = View.VISIBLE
        }else{
            itemView.findViewById<ImageView>(R.id.video_msg_left_icon).visibility = View.GONE
        }
        // The translation block reuses the bubble's touch and long-press handlers so that it
        // reacts like the bubble.
        if (msg?.translate != null){
            itemView.findViewById<LinearLayout>(R.id.left_translate_layout).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.left_translate).text = msg?.translate
            itemView.findViewById<LinearLayout>(R.id.left_translate_layout).setOnTouchListener(viewStartTouchListener)
            itemView.findViewById<LinearLayout>(R.id.left_translate_layout).setOnLongClickListener(longClickListener)
        }else{
            itemView.findViewById<LinearLayout>(R.id.left_translate_layout).visibility = View.GONE
        }

        // Cleared before the request so a recycled row cannot open the feed of a message it showed
        // earlier.
        curFeed = null
        if (msg?.itemType == P2PItemType.comment){
            // A comment message must carry a CommentAwardAttachment; a null value or any other
            // type makes this cast throw.
            val custom = msg?.customData as CommentAwardAttachment
            // The message bound when the request starts. The identity check in onSuccess drops
            // responses that arrive after the row has been rebound to another message.
            val boundMsg = msg
            PostRequest.getPostRequest().feedGet(custom.scene_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Feed>(context as BaseActivity as INetObserver){
                        override fun onSuccess(result: Feed) {
                            if (msg === boundMsg) curFeed = result
                        }
                    })
            // This replaces the profile listener set above, with a 1000 ms repeat window, and
            // opens the feed only once it has loaded.
            itemView.findViewById<TextView>(R.id.left_msg).setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    if (curFeed!=null)
                        dumpFeedInfo(curFeed!!)
                }
            })
        }
    }


    /**
     * Opens DynamicDetailActivity with the feed passed as the "data" extra.
     */
    fun dumpFeedInfo(feed : Feed){
        val intent = Intent(context, DynamicDetailActivity::class.java)
        intent.putExtra("data", feed)
        context.startActivity(intent)
    }




    /**
     * Makes each MutiClick range start..end of showContent clickable; a tap shows a full-width
     * UserPop popup for that entry's item. The finished spannable is placed into left_msg.
     */
    private fun setMutiClick(left_msg: TextView?, mutiClickList: List<Msg.MutiClick>?, showContent: String) {
        val spannable = SpannableString(showContent)
        mutiClickList?.forEach {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserPop(itemView.context, it.item, spannable)
                            .build(R.layout.popup_show_atitem, ViewGroup.LayoutParams.MATCH_PARENT, 0)
                            .showPopupWindow(widget, true, false)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Because super is not called, only SENCODE_MARK_ALL spans get the link
                    // colour, without underline. Spans of other types are drawn as plain text.
                    if (it.type == Msg.SENCODE_MARK_ALL) {
                        ds.color = ds.linkColor
                        ds.isUnderlineText = false
                    }
                }
            }, it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The transparent highlight removes the pressed-span background. LinkMovementMethod is
        // what lets the ClickableSpans receive taps.
        left_msg?.highlightColor = Color.TRANSPARENT
        left_msg?.text = spannable
        left_msg?.movementMethod = LinkMovementMethod.getInstance()
    }

}
