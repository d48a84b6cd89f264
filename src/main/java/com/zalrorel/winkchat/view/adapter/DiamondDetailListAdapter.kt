/*
 * Draws one row per diamond category: an amount label, a name, an icon and a horizontal bar whose
 * fill shows that category's share of the diamondIn total. On each bind, setColors rebuilds the
 * bar's drawable so the fill uses the category's own hex color over a fixed light grey track.
 */
package com.zalrorel.winkchat.view.adapter

import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.DiamondDetail
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class DiamondDetailListAdapter(
    itemList: List<DiamondDetail>,
    private val diamondIn: Int = 1
) : BaseAdapterOneType<DiamondDetail>(itemList, R.layout.diamond_detail_item_layout) {
    override fun setData(v: ViewFind, data: DiamondDetail, i: Int, h: BaseLtViewHolder) {
        val fragment = v as Fragment
        fragment.requireView().findViewById<TextView>(R.id.profit_zuanshi1).text =
            "${data.diamond}${v.context.getString(R.string.Common_Diamond)}"
        fragment.requireView().findViewById<TextView>(R.id.tv_1).text = data.name
        val progressBar = fragment.requireView().findViewById<ProgressBar>(R.id.progress_1)
        // data.color is expected without the leading hash, so "FF8800" becomes "#FF8800".
        // parseColor throws IllegalArgumentException for a string it cannot parse.
        setColors(progressBar, Color.parseColor("#FFF4F5F9"), Color.parseColor("#${data.color}"))
        progressBar.max = diamondIn
        // With diamondIn 200 and diamond 50, the bar shows a quarter fill, which ProgressBar
        // applies as level 2500 on the progress layer.
        progressBar.progress = data.diamond
        val iconIv = fragment.requireView().findViewById<ImageView>(R.id.icon_1)
        iconIv.loadUrlNew(data.icon)
    }

    fun setColors(progressBar: ProgressBar, backgroundColor: Int, progressColor: Int) {
        // 设置进度条背景颜色
        val background = ColorDrawable(backgroundColor)
        val progressDrawable = ClipDrawable(background, Gravity.LEFT, ClipDrawable.HORIZONTAL)
        // A ClipDrawable draws nothing at level 0, so the track is pinned to the full level of
        // 10000 to span the whole width.
        progressDrawable.level = 10000 // 设定进度的最大等级

        // 设置进度条进度颜色
        val foregroundDrawable = ColorDrawable(progressColor)
        val clipDrawable = ClipDrawable(foregroundDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)

        // 将背景和进度条组合起来
        val progressDrawables = arrayOf<Drawable>(progressDrawable, clipDrawable, clipDrawable)
        val progressDrawableStack = LayerDrawable(progressDrawables)
        // ProgressBar finds its layers by these ids. The same clip drawable instance backs both
        // the secondary and the primary progress layers.
        progressDrawableStack.setId(0, android.R.id.background)
        progressDrawableStack.setId(1, android.R.id.secondaryProgress)
        progressDrawableStack.setId(2, android.R.id.progress)

        progressBar.progressDrawable = progressDrawableStack
    }

}
