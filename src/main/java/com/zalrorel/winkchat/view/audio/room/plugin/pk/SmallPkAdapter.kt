/*
 * Binds one PK player row in the compact list shown outside the dialog. Each row shows the rank as
 * a medal or number, an escape overlay, the score and the avatar. Tapping any row opens the full
 * vote dialog through the fragment's onOpenDialog, passing a null view. The vote state and the
 * progress bar are not drawn here, so this list shows only ranks and scores.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class SmallPkAdapter(private val items: List<RoomPk.RoomPKPlayer>,
                     private val itemLayoutId: Int,
                     private val voteFragment:VoteFragment
) :
    BaseAdapterOneType<RoomPk.RoomPKPlayer>(items, itemLayoutId) {

    override fun setData(
        v: ViewFind,
        b: RoomPk.RoomPKPlayer?,
        p: Int,
        holder: BaseLtViewHolder
    ) {
        // The holder is a Fragment, and its view must exist when the row is bound.
        val fragment = v as Fragment
        // The first three positions get the small medal images and later ones get their 1-based
        // rank, so position 3 shows "4".
        when (p) {
            0 -> {
                fragment.view!!.findViewById<ImageView>(R.id.iv).show = true
                fragment.view!!.findViewById<TextView>(R.id.tv).show = false
                fragment.view!!.findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.icon_no1_s)
            }
            1 -> {
                fragment.view!!.findViewById<ImageView>(R.id.iv).show = true
                fragment.view!!.findViewById<TextView>(R.id.tv).show = false
                fragment.view!!.findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.icon_no2_s)
            }
            2 -> {
                fragment.view!!.findViewById<ImageView>(R.id.iv).show = true
                fragment.view!!.findViewById<TextView>(R.id.tv).show = false
                fragment.view!!.findViewById<ImageView>(R.id.iv).setImageResource(R.mipmap.icon_no3_s)
            }
            else -> {
                fragment.view!!.findViewById<ImageView>(R.id.iv).show = false
                fragment.view!!.findViewById<TextView>(R.id.tv).show = true
                fragment.view!!.findViewById<TextView>(R.id.tv).text=(p+1).toString()
            }
        }
        // The overlay shows only when left is true; false or null hides it, so a reused row is
        // reset.
        b?.left.takeIf {
            it?:false
        }?.let {
            fragment.view!!.findViewById<TextView>(R.id.tvEscape).apply {
                show = true
                setBackgroundEx("#80000000")
            }
        }?:run { fragment.view!!.findViewById<TextView>(R.id.tvEscape).show = false }
        fragment.view!!.findViewById<TextView>(R.id.tvNumber).text=(b?.score ?: 0).toString()
        fragment.view!!.findViewById<ImageView>(R.id.ivHead).loadUrlNew("https://api.voiceroom.example/v1/redirect/avatar?user_id="+b?.user?.id+"&small=1", false, "true", 0, true)
        // Every row opens the same dialog, so the tapped position is not used.
        setViewClick(holder) { voteFragment.onOpenDialog.onClick(null) }
    }

}
