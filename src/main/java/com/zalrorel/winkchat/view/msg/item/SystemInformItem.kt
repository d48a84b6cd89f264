/*
 * Binds a system discount notice. Text and image come from the message's
 * SystemDiscountMsgAttachment, and a tap on the card opens its url in WebViewActivity. Long-press
 * and touch handling go to the shared handlers of P2PViewHolder.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Intent
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.SystemDiscountMsgAttachment
import com.zalrorel.winkchat.utils.CornerLayout
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.WebViewActivity

class SystemInformItem(context: Context, itemView: View, onItemClickListener: OnBindingItemClickListener, onLongClickListener: OnLongClickListener): P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {

    override fun setData(msgList: MutableList<Msg>, position: Int) {
        super.setData(msgList, position)

        itemView.findViewById<CornerLayout>(R.id.new_system_layout).setOnLongClickListener(longClickListener)
        itemView.findViewById<CornerLayout>(R.id.new_system_layout).setOnTouchListener(viewStartTouchListener)
        // This cast throws when msg is null or its customData is null or of another type.
        val discount= msg?.customData as SystemDiscountMsgAttachment
        // Missing content or photo falls back to an empty string, so a recycled row does not keep
        // its old text.
        itemView.findViewById<TextView>(R.id.msg_text).text = discount.content?:""
        itemView.findViewById<ImageView>(R.id.msg_image).loadUrl(discount.photo?:"")
        itemView.findViewById<CornerLayout>(R.id.new_system_layout).setOnClickListener(object : OnPreventRepeatedClickListener(1000){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // A null or empty url makes the tap do nothing. Taps within 1000 ms of the last
                // one are ignored.
                if (discount?.url!=null && discount?.url!=""){
                     context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("url",discount?.url))
                }
            }
        })
    }
}
