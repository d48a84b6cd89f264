/*
 * Wraps one emoji ImageView; setData sets its long-press action.
 */
package com.zalrorel.winkchat.emoji

import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * A cell of the custom emoji grid; a long press opens the emoji large.
 */
class DiyEmojiAdapterVH(val v: ImageView) : RecyclerView.ViewHolder(v) {
    /**
     * Each call replaces the long-click listener, so a recycled cell previews its newest url, even
     * a null one.
     */
    fun setData(url: String?) {
        v.setOnLongClickListener {
            v.context.startActivity(Intent(v.context, PreviewEmojiActivity::class.java).putExtra("url", url))
            true
        }
    }
}
