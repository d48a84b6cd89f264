/*
 * Holds one TextView of the emoji grid; setData sets only its content description, never the
 * view's text.
 */
package com.zalrorel.winkchat.emoji

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A cell of the emoji grid; the emoji is also its description for accessibility.
 */
class NativeEmojiAdapterVH(val v: TextView) : RecyclerView.ViewHolder(v) {
    fun setData(emoji: String) {
        v.contentDescription = emoji
    }
}
