/*
 * The row's root view must itself be a TextView, or the cast throws.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class VideoChatWordAdapterVH(val v: View) : RecyclerView.ViewHolder(v) {
    val tv: TextView = v as TextView
}
