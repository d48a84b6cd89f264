/*
 * Binds one page of configured gifts into grid cells showing price, charm, an optional sponsor
 * label and a hot marker, and keeps a single selection across all gift pages. Sizing and selection
 * work as in the bag and package adapters. A tap clears the bean selected before in the full gifts
 * list and refreshes its cell through owner.adapters. It then selects the tapped bean and passes
 * its gift to owner.listener with isPackage false.
 */
package com.zalrorel.winkchat.view.emoji

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.yes
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

internal class GiftAdapter(
    data: List<*>,
    layoutId: Int,
    private val owner: EmoticonView2,
    private val mWidth: Int,
    private val gifts: List<SelectBean<Gift>>,
) : BaseAdapterOneType<Any?>(data, layoutId) {

    override fun setData(
        v: ViewFind,
        b: Any?,
        i: Int,
        h: BaseLtViewHolder,
    ) {
        @Suppress("UNCHECKED_CAST")
        val bean = b as SelectBean<Gift>
        h.itemView.run {
            updateLayoutParams<RecyclerView.LayoutParams> {
                // The cell plus its dp2 margins on each side fills exactly the mWidth column width
                // computed by EmoticonView2.
                width = mWidth - (owner.dp2 * 2)
                leftMargin = owner.dp2
                topMargin = owner.dp2
                rightMargin = owner.dp2
                bottomMargin = owner.dp2
            }
            background = ShapeAndSelectUtil.createSelect(
                context,
                this,
                background,
                "1-#FE708B-2-6;0"
            )
            isSelected = bean.isSelect
        }
        (v as Fragment).view!!.run {
            val gift = bean.t
            this.findViewById<ImageView>(R.id.iv).loadUrlNew(gift.video?.cover?.small_url, false)
            findViewById<TextView>(R.id.tvName).text = gift.name
            findViewById<TextView>(R.id.tvCoin).text = "${gift.coin}" + toText(R.string.Mall_Gold)
            findViewById<TextView>(R.id.tvCoin).background = ShapeAndSelectUtil.createShape(owner.vp.context, "#FEE1AA-6.5")
            findViewById<TextView>(R.id.tvCharm).text = toText(R.string.RankList_Charisma) + "+" + gift.charm
            val tvNamingLabel = findViewById<TextView>(R.id.tvNamingLabel)
            val sponsorBean = Gift.getSponsorById(gift.sponsor_id)
            val sponsorName = sponsorBean?.name
            tvNamingLabel.text = sponsorName
            // The sponsor label shows only when sponsor_id is positive and the sponsor found by
            // Gift.getSponsorById has a non-empty name.
            tvNamingLabel.isShow = gift.sponsor_id > 0 && sponsorName.isNullOrEmpty().not()
            // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden icon keeps its
            // space. The icon shows only for hot gifts without a sponsor label, so the two never
            // appear together.
            findViewById<ImageView>(R.id.ivHot).visibility = (gift.hot && tvNamingLabel.isShow.not()).yes(0).no(4)
            setViewClick(h) {
                for (index in gifts.indices) {
                    if (gifts[index].isSelect) {
                        gifts[index].isSelect = false
                        // gifts spans all pages, so index / 8 picks the page adapter and index -
                        // page * 8 picks the cell; index 9 refreshes cell 1 of page 1.
                        owner.adapters[index / 8].notifyItemChanged(index - ((index / 8) * 8))
                        break
                    }
                }
                @Suppress("UNCHECKED_CAST")
                val selected = getList()[it] as SelectBean<Gift>
                selected.isSelect = true
                // it is the tapped position within this page, so only the tapped cell is redrawn
                // here.
                notifyItemChanged(it)
                owner.listener.onStickerSelected(selected.t.apply {
                    isPackage = false
                })
            }
        }
    }
}
