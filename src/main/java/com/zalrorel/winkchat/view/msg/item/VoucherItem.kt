/*
 * Binds a voucher chat message into a row: after the base binding, it wires long-press, touch and
 * click handling on the voucher layout, then reads the message's custom data as a
 * SecuritieAttachment to fill the coin amount, the expiry date and an info line. The expiry is
 * widened to Long before the seconds-to-milliseconds multiply, so a value such as 1,700,000,000
 * does not overflow Int.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.OnBindingItemClickListener
import com.zalrorel.winkchat.listener.OnLongClickListener
import com.zalrorel.winkchat.model.beans.Msg
import com.zalrorel.winkchat.model.extension.SecuritieAttachment
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class VoucherItem(context: Context , itemView: View , onItemClickListener: OnBindingItemClickListener , onLongClickListener: OnLongClickListener) : P2PViewHolder(context , itemView , onItemClickListener , onLongClickListener) {

    override fun setData(msgList: MutableList<Msg> , position: Int) {
        // The base binding runs first, and the msg used below is inherited state.
        super.setData(msgList , position)

        // Listeners are reassigned on each bind, so a reused row gets handlers for the message it
        // now shows.
        itemView.findViewById<LinearLayout>(R.id.securitie_layout).setOnLongClickListener(longClickListener)
        itemView.findViewById<LinearLayout>(R.id.securitie_layout).setOnTouchListener(viewStartTouchListener)


        itemView.findViewById<LinearLayout>(R.id.securitie_layout).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Passes the layout found on itemView rather than v, so the callback still gets a
                // view after a null v has been reported; msg is read when the click happens.
                onItemClickListener?.onClicked(itemView.findViewById<LinearLayout>(R.id.securitie_layout) , msg)
            }

        })

        // A null customData throws NullPointerException, and data of any other type fails the cast
        // with ClassCastException, so this row must only be bound to voucher messages.
        val securitie = (msg?.customData ?: throw NullPointerException("null cannot be cast to non-null type com.zalrorel.winkchat.model.extension.SecuritieAttachment")) as SecuritieAttachment

        itemView.findViewById<TextView>(R.id.voucher_coins).text = securitie.coin.toString()

        // expired_at is in seconds
        itemView.findViewById<TextView>(R.id.voucher_date).text = String.format(context.getString(R.string.RedPacket_CouponDate) , DateUtils.date2yyyyMMdd(securitie.expired_at.toLong() * 1000))

        itemView.findViewById<TextView>(R.id.voucher_info).text = String.format(context.getString(R.string.RedPacket_BuyCoinAdd) , securitie.coin.toString())
    }
}
