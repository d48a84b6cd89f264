/*
 * Binds one page of bag items (SelectBean wrapping StaticConfig.Fudai) into grid cells and keeps a
 * single selection across every bag page. Each cell's size comes from the width EmoticonView2
 * passes in, and it is drawn selected from the bean's isSelect flag. On tap, the bean selected
 * before is found anywhere in bagGifts and cleared, and its page adapter, looked up through
 * owner.adapters, is refreshed. Then the tapped bean is selected and reported to owner.listener.
 */
package com.zalrorel.winkchat.view.emoji

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

internal class BagAdapter(
    data: List<*>,
    layoutId: Int,
    private val owner: EmoticonView2,
    private val mWidth: Int,
    private val bagGifts: List<SelectBean<StaticConfig.Fudai>>,
) : BaseAdapterOneType<Any?>(data, layoutId) {

    override fun setData(
        v: ViewFind,
        b: Any?,
        i: Int,
        h: BaseLtViewHolder,
    ) {
        @Suppress("UNCHECKED_CAST")
        val bean = b as SelectBean<StaticConfig.Fudai>
        h.itemView.run {
            updateLayoutParams<RecyclerView.LayoutParams> {
                // Cell width is mWidth minus dp2 on each side, so with the margins below the cell
                // fills exactly mWidth; e.g. mWidth 270 and dp2 4 give width 262 plus 4 + 4.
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
            this.findViewById<ImageView>(R.id.iv).loadUrlNew(bean.t?.video?.cover?.small_url, false)
            findViewById<TextView>(R.id.tvName).text = bean.t?.name
            findViewById<TextView>(R.id.tvCoin).text = "${bean.t?.coin}" + toText(R.string.Mall_Gold)
            findViewById<TextView>(R.id.tvCoin).background = ShapeAndSelectUtil.createShape(owner.vp.context, "#FEE1AA-6.5")
            findViewById<TextView>(R.id.tvCharm).isShow = false
            setViewClick(h) {
                // bagGifts is the whole list, not this page, so index / 8 is the page (8 equals
                // STICKER_PER_PAGE) and the remainder is the cell within it; index 13 refreshes
                // cell 5 of page 1. The loop stops at the first selected bean.
                for (index in bagGifts.indices) {
                    if (bagGifts[index].isSelect) {
                        bagGifts[index].isSelect = false
                        owner.adapters[index / 8].notifyItemChanged(index - ((index / 8) * 8))
                        break
                    }
                }
                @Suppress("UNCHECKED_CAST")
                val selected = getList()[it] as SelectBean<StaticConfig.Fudai>
                selected.isSelect = true
                // it is the tapped position within this page's list, so only the tapped cell is
                // redrawn here.
                notifyItemChanged(it)
                owner.listener.onStickerSelected(selected.t?.apply {
                    isPackage = false
                })
            }
        }
    }
}
