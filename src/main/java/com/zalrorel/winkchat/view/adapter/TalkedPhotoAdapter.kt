/*
 * Binds a list of round avatars where the selected one fills its cell with a highlight border and
 * the others stay at the dp43 size with the background-coloured border. The first and last cells
 * get firstAndLastMargin on their outer side, a single cell on both sides, and clicks are passed
 * on to onClickListener.
 */
package com.zalrorel.winkchat.view.adapter

import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class TalkedPhotoAdapter(
    list: List<SelectBean<String>>,
    private val firstAndLastMargin: Int,
    val onClickListener: (pos: Int) -> Unit)
    : BaseAdapterOneType<SelectBean<String>>(list, R.layout.item_talked_photo) {
    //判断是否初始化宽高
    var widthAndHeight = 0
    override fun setData(
        v: ViewFind,
        b: SelectBean<String>,
        i: Int,
        h: BaseLtViewHolder
    ) {
        if (widthAndHeight == 0) {
            widthAndHeight = v.context.resources.getDimension(R.dimen.dp43).toInt()
        }
        v.view.findViewById<CircleImageView>(R.id.ivHead).loadUrl(b.t)
        v.view.findViewById<CircleImageView>(R.id.ivHead).setBorderColor(
            if (b.isSelect) {
                R.color.color_fcf41f.toColor()
            } else {
                v.view.resources.getColor(R.color.appBgColor__f6)
            }
        )
        // Size is set on every bind because views are recycled, so an avatar once shown selected
        // would otherwise keep MATCH_PARENT.
        v.view.findViewById<CircleImageView>(R.id.ivHead).apply {
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.width = if (b.isSelect) FrameLayout.LayoutParams.MATCH_PARENT else widthAndHeight
            layoutParams.height = if (b.isSelect) FrameLayout.LayoutParams.MATCH_PARENT else widthAndHeight
        }
        // Example with 3 items: position 0 gets only a left margin, 2 only a right one, 1 none;
        // every branch sets both sides so recycled views drop old margins.
        val layoutParams = v.view.layoutParams as RecyclerView.LayoutParams
        // This check comes first, or a lone item would take the last-item branch and lose its left
        // margin.
        if (i == 0 && i == list.nullSize() - 1) {
            layoutParams.leftMargin = firstAndLastMargin
            layoutParams.rightMargin = firstAndLastMargin

        } else if (i == list.nullSize() - 1) {
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = firstAndLastMargin
        } else if (i == 0) {
            layoutParams.leftMargin = firstAndLastMargin
            layoutParams.rightMargin = 0
        } else {
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
        }
        setViewClick(h, onClickListener = onClickListener)
    }
}
