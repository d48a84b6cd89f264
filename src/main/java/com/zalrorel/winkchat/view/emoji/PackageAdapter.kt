/*
 * Binds one page of the user's package slots into grid cells with price, charm and an xN count,
 * where each slot wraps a gift and a count n. It keeps a single selection across all package
 * pages. A tap clears the slot selected before in the full packageGifts list and refreshes its
 * cell through owner.adapters. It then selects the tapped slot and reports its gift to
 * owner.listener with isPackage true. Unlike the gift and bag adapters it extends
 * BaseLtAdapterOneType and takes a footer view, which EmoticonView2 passes as null.
 */
package com.zalrorel.winkchat.view.emoji

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

internal class PackageAdapter(
    data: List<*>,
    layoutId: Int,
    footerView: View?,
    private val owner: EmoticonView2,
    private val mWidth: Int,
    private val packageGifts: ArrayList<SelectBean<BagBean.Slot>>,
) : BaseLtAdapterOneType<Any?>(data, layoutId, footerView) {
    override fun setData(
        v: ViewFind,
        b: Any?,
        i: Int,
        h: BaseLtViewHolder
    ) {
        @Suppress("UNCHECKED_CAST")
        val bean = b as SelectBean<BagBean.Slot>
        h.itemView.run {
            updateLayoutParams<RecyclerView.LayoutParams> {
                // Same sizing rule as the other adapters: mWidth minus dp2 per side, so the cell
                // plus its margins fills the column.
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
            this.findViewById<ImageView>(R.id.iv).loadUrlNew(bean.t?.gift?.video?.cover?.small_url, false)
            findViewById<TextView>(R.id.tvName).text = bean.t?.gift?.name
            findViewById<TextView>(R.id.tvCoin).text = "${bean.t?.gift?.coin}" + toText(R.string.Mall_Gold)
            findViewById<TextView>(R.id.tvCoin).background = ShapeAndSelectUtil.createShape(owner.vp.context, "#FEE1AA-6.5")
            //展示魅力值
            findViewById<TextView>(R.id.tvCharm).text = toText(R.string.RankList_Charisma) + "+" + bean.t?.gift?.charm
            findViewById<TextView>(R.id.tvNum).isShow = true
            // A missing slot or count shows as x0; a slot with n = 3 shows x3.
            findViewById<TextView>(R.id.tvNum).text = "x${bean.t?.n ?: 0}"
            setViewClick(h) {
                for (index in 0 until packageGifts.size) {
                    val packageGift = packageGifts[index]
                    if (packageGift.isSelect) {
                        packageGift.isSelect = false
                        // packageGifts spans all pages: index / 8 gives the page and index - page
                        // * 8 the cell, so index 7 is the last cell of page 0 and index 8 the
                        // first of page 1.
                        owner.adapters[index / 8].notifyItemChanged(index - ((index / 8) * 8))
                        break
                    }
                }
                @Suppress("UNCHECKED_CAST")
                (getList()[it] as SelectBean<BagBean.Slot>).apply {
                    isSelect = true
                    // it is the tapped position within this page, so only the tapped cell is
                    // redrawn.
                    notifyItemChanged(it)
                }.run {
                    // The listener gets the slot's gift, not the slot, so the count is not passed
                    // on; a slot without a gift reports null.
                    owner.listener.onStickerSelected(this.t?.gift?.apply {
                        isPackage = true
                    })
                }
            }
        }
    }
}
