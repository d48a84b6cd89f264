/*
 * The selection lives in user.isSelect, not in the view, so a recycled row shows the state stored
 * on the user it now binds. setData must run on every bind, because it also replaces the click
 * listener.
 */
package com.zalrorel.winkchat.module.gift

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setBackgroundEx

/**
 * A recipient in the gift dialog: avatar and seat (Host for seat 0, else its number), the seat
 * pink while selected. In single mode the one user listed is the recipient; otherwise a tap
 * toggles the selection and tells selectChange.
 */
class GiftUserListViewHolder(
    val context: Context,
    itemView: View,
    private val selectChange: () -> Unit
) : RecyclerView.ViewHolder(itemView) {
    fun setData(user: MicrUserInfo, position: Int, isSingleMode: Boolean) {
        // Single mode sets the flag on every bind, so the lone user always counts as selected.
        if (isSingleMode) user.isSelect = true
        itemView.findViewById<ImageView>(R.id.iv_head).loadUrl(user.avater)
        val seat = itemView.findViewById<TextView>(R.id.tv_no)
        // Example: seat 0 shows the Host text, and seat 3 shows "3".
        seat.text = if (user.position == 0) context.getString(R.string.Live_Host) else user.position.toString()
        // Same two colours as the tap handler below, chosen from the stored flag.
        seat.setBackgroundEx(if (user.isSelect) "#FE6284-8" else "#999999-8")
        // A new listener on each bind replaces the old one and captures the current user. In
        // single mode a tap changes nothing.
        itemView.setOnClickListener {
            if (!isSingleMode) {
                user.isSelect = !user.isSelect
                seat.setBackgroundEx(if (user.isSelect) "#FE6284-8" else "#999999-8")
                selectChange()
            }
        }
    }
}
