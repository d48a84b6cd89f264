/*
 * Binds a chat list row that shows a system-style card for CP invite, CP break-up and alert
 * attachments. setData reads the message at the given position and builds a Content of title,
 * subtitle and optional action label from its attachment type. It then aligns the card by
 * direction, attaches a click handler that passes the message on, and fills the three text views.
 */
package com.zalrorel.winkchat.view.msg.item

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.AlertAttachment
import com.zalrorel.winkchat.model.extension.CPBreakUpAttachment
import com.zalrorel.winkchat.model.extension.CPInviteAttachment
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum

class NormalSysSendMsg(
    context: Context,
    itemView: View,
    onItemClickListener: OnBindingItemClickListener,
    onLongClickListener: OnLongClickListener
) : P2PViewHolder(context, itemView, onItemClickListener, onLongClickListener) {
    @SuppressLint("SetTextI18n")
    override fun setData(msgList_: List<Msg>, position_: Int) {
        super.setData(msgList_, position_)
        val msg = msgList_[position_]
        // Both CP attachment types read data.txt and data.subtitle and show the same
        // CP_CheckDeclare action label, while an AlertAttachment uses title and subTitle with no
        // action; any missing field becomes an empty string.
        val content = if (msg?.customData is CPInviteAttachment) {
            val cusAttachment = msg.customData as CPInviteAttachment
            Content(
                cusAttachment.data?.txt ?: "",
                cusAttachment.data?.subtitle ?: "",
                context.getString(R.string.CP_CheckDeclare)
            )
        } else if (msg?.customData is CPBreakUpAttachment) {
            val cusAttachment = msg.customData as CPBreakUpAttachment
            Content(
                cusAttachment.data?.txt ?: "",
                cusAttachment.data?.subtitle ?: "",
                context.getString(R.string.CP_CheckDeclare)
            )
        } else if (msg?.customData is AlertAttachment) {
            val cusAttachment = msg.customData as AlertAttachment
            Content(cusAttachment.title ?: "", cusAttachment.subTitle ?: "", null)
        } else {
            // Any other attachment, or a null msg, gives empty texts and a null action, so the
            // action view is hidden below.
            Content("", "", null)
        }
        val alertMsgContent = itemView.findViewById<View>(R.id.alert_msg_content)
        // A type equal to MsgDirectionEnum.In puts the card at the start; every other value, null
        // included, puts it at the end.
        if (msg?.type == MsgDirectionEnum.In) {
            val params = alertMsgContent.layoutParams as LinearLayout.LayoutParams
            params.gravity = Gravity.START
            alertMsgContent.layoutParams = params
        } else {
            val params = alertMsgContent.layoutParams as LinearLayout.LayoutParams
            params.gravity = Gravity.END
            alertMsgContent.layoutParams = params
        }

        // The handler reports alertMsgContent and this row's msg, and the null-safe call skips
        // reporting when no item listener is set.
        alertMsgContent.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                onItemClickListener?.onClicked(alertMsgContent, msg)
            }
        })
        itemView.findViewById<TextView>(R.id.msg_title).text = content.title
        itemView.findViewById<TextView>(R.id.subtitle).text = content.subTitle
        // Rows are reused, so each branch sets visibility explicitly; GONE also frees the action
        // view's space.
        if (content.actionTxt == null) {
            itemView.findViewById<TextView>(R.id.action).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.action).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.action).text = content.actionTxt
        }
    }
}
