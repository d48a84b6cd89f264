/*
 * Fills a RecyclerView with square image cells of the given size. An extra cell at position 0
 * comes before the entries of the shared EmojiSelectDialog.diyEmojiList. Tapping a later cell
 * passes its EmojiBean to sendDiyEmojiListener, and tapping cell 0 starts EditDiyEmojiA. Repeat
 * taps within 500 ms are ignored.
 */
package com.zalrorel.winkchat.emoji

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.EmojiBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class DiyEmojiAdapter(val size: Int, private val fragmentActivity: FragmentActivity, val sendDiyEmojiListener: (EmojiBean) -> Unit) :
    RecyclerView.Adapter<DiyEmojiAdapterVH>() {

    /**
     * This holds a reference to the shared list, and getItemCount reads its size on each call, so
     * changes to that list appear after a notify.
     */
    val list = EmojiSelectDialog.diyEmojiList
    private val dp10 = R.dimen.dp10.toDimenInt()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiyEmojiAdapterVH {
        val v = ImageView(parent.context)
        val lp = RecyclerView.LayoutParams(size, size)
        lp.bottomMargin = dp10
        v.layoutParams = lp
        val vh = DiyEmojiAdapterVH(v)
        return vh
    }

    /**
     * Cells are recycled, so each branch clears what the other branch sets: cell 0 drops the image
     * and long-click listener, and the others drop the background. For example, position 3 stores
     * list[2].url and shows list[2].tburl.
     */
    override fun onBindViewHolder(h: DiyEmojiAdapterVH, position: Int) {
        if (position == 0) {
            h.v.setBackgroundResource(R.mipmap.icon_emoji_add)
            h.v.setImageDrawable(null)
            h.v.setOnLongClickListener(null)
        } else {
            h.setData(list[position - 1].url)
            h.v.background = null
            h.v.loadUrl(list[position - 1].tburl)
        }
        h.itemView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Position 0 is the "add" entry, which opens the manager; the others map to list
                // items shifted by one
                if (position > 0) {
                    sendDiyEmojiListener(list[position - 1])
                } else {
                    fragmentActivity.startActivity(Intent(fragmentActivity, EditDiyEmojiA::class.java))
                }
            }
        })
    }

    /**
     * One more than the list size for the add cell, so an empty list still shows that cell.
     */
    override fun getItemCount() = list.size + 1

}
