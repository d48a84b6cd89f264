/*
 * Holds a language dialog row's two text lines and its select icon, each looked up by id once when
 * the holder is built.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R

class SelectLanguageDialogAdapterVH(val v: View): RecyclerView.ViewHolder(v) {
    val tvTop: TextView = v.findViewById(R.id.tvTop)
    val tvBottom: TextView = v.findViewById(R.id.tvBottom)
    val ivSelect: ImageView = v.findViewById(R.id.ivSelect)
}
