/*
 * Holds a message row's three text views, tvMe, tvOtherParty and tvOtherPartyFy, found by id once
 * when the holder is built.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R

class VCMessageAdapterVH(val v: View) : RecyclerView.ViewHolder(v) {
    val tvMe: TextView = v.findViewById(R.id.tvMe)
    val tvOtherParty: TextView = v.findViewById(R.id.tvOtherParty)
    val tvOtherPartyFy: TextView = v.findViewById(R.id.tvOtherPartyFy)
}
