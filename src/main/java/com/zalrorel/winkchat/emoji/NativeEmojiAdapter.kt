/*
 * Fills a RecyclerView with full-width text cells, one for each string in the list passed in, each
 * dp30 tall with centred 20dip text. Tapping a cell inserts its string into et unless
 * EmojiSelectDialog.doNotSend is set. The companion holds data, parsed from a fixed JSON array of
 * strings, and the row height dp30. Both are computed once and shared by every adapter instance.
 * The adapter itself shows only the constructor list, so callers decide whether to pass data or
 * some other list.
 */
package com.zalrorel.winkchat.emoji

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.insertString
import com.zalrorel.winkchat.utils.extend.toDimen

class NativeEmojiAdapter(val list: List<String>, val et: EditText, private val fragmentActivity: FragmentActivity) :
    RecyclerView.Adapter<NativeEmojiAdapterVH>() {

    companion object {
        val data: ArrayList<String> = run {
            val json = "[\"\ud83d\ude00\",\"\ud83d\ude01\",\"\ud83d\ude02\",\"\ud83d\ude03\",\"\ud83d\ude04\",\"\ud83d\ude05\",\"\ud83d\ude06\",\"\ud83d\ude07\",\"\ud83d\ude08\",\"\ud83d\ude09\",\"\ud83d\ude0a\",\"\ud83d\ude0b\",\"\ud83d\ude0c\",\"\ud83d\ude0d\",\"\ud83d\ude0e\",\"\ud83d\ude0f\",\"\ud83d\ude10\",\"\ud83d\ude11\",\"\ud83d\ude12\",\"\ud83d\ude13\",\"\ud83d\ude14\",\"\ud83d\ude15\",\"\ud83d\ude16\",\"\ud83d\ude17\",\"\ud83d\ude18\",\"\ud83d\ude19\",\"\ud83d\ude1a\",\"\ud83d\ude1b\",\"\ud83d\ude1c\",\"\ud83d\ude1d\",\"\ud83d\ude1e\",\"\ud83d\ude1f\",\"\ud83d\ude20\",\"\ud83d\ude21\",\"\ud83d\ude22\",\"\ud83d\ude23\",\"\ud83d\ude24\",\"\ud83d\ude25\",\"\ud83d\ude26\",\"\ud83d\ude27\",\"\ud83d\ude28\",\"\ud83d\ude29\",\"\ud83d\ude2a\",\"\ud83d\ude2b\",\"\ud83d\ude2c\",\"\ud83d\ude2d\",\"\ud83d\ude2e\",\"\ud83d\ude2f\",\"\ud83d\ude30\",\"\ud83d\ude31\",\"\ud83d\ude32\",\"\ud83d\ude33\",\"\ud83d\ude34\",\"\ud83d\ude35\",\"\ud83d\ude36\",\"\ud83d\ude37\",\"\ud83d\ude38\",\"\ud83d\ude39\",\"\ud83d\ude3a\",\"\ud83d\ude3b\",\"\ud83d\ude3c\",\"\ud83d\ude3d\",\"\ud83d\ude3e\",\"\ud83d\ude3f\",\"\ud83d\ude40\",\"\ud83d\ude45\",\"\ud83d\ude46\",\"\ud83d\ude47\",\"\ud83d\ude48\",\"\ud83d\ude49\",\"\ud83d\ude4a\",\"\ud83d\ude4b\",\"\ud83d\ude4c\",\"\ud83d\ude4d\",\"\ud83d\ude4e\",\"\ud83d\ude4f\"]"
            if (TextUtils.isEmpty(json)) {
                ArrayList()
            } else {
                // The cast throws ClassCastException if parseArray returns a list that is not an
                // ArrayList.
                JSONObject.parseArray(json, String::class.java) as ArrayList<String>
            }
        }
        /**
         * toInt drops the fraction, so a resource value of 52.5 would give a 52-pixel row height.
         */
        val dp30 = R.dimen.dp30.toDimen().toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NativeEmojiAdapterVH {
        val v = TextView(parent.context)
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        v.setTextColor(parent.context.resources.getColor(R.color.rank_white))
        val lp = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, dp30)
        v.layoutParams = lp
        v.gravity = Gravity.CENTER
        val vh = NativeEmojiAdapterVH(v)
        return vh
    }

    /**
     * Text and tag data both come from the same list entry, so a recycled view is fully
     * overwritten on each bind.
     */
    override fun onBindViewHolder(h: NativeEmojiAdapterVH, position: Int) {
        h.v.text = list[position]
        h.setData(list[position])
        h.itemView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The flag is checked at tap time, not at bind time, so changing it also
                    // affects cells that are already bound.
                    if (!EmojiSelectDialog.doNotSend) {
                        et.insertString(list[position])
                    }
                }
            })
    }

    /**
     * The count equals the list size, so an empty list shows no cells.
     */
    override fun getItemCount() = list.size

}
