/*
 * Builds one tag chip in code from a TextView and a small delete image in its top-end corner. The
 * TextView's text colour follows its selected state. The constructor gives the chip its own
 * MarginLayoutParams with dp4 on every side. setData binds a TagBean: it keeps the bean in tag_2,
 * shows its name and selection, and replaces all three listeners.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.user.SelectTagActivity

/**
 * One tag of the tag editor: the name, drawn as selected or not, and a delete mark at its corner
 * that shows in delete mode.
 */
class TagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val tv = TextView(context)
    val img = ImageView(context)
    lateinit var tag_2: SelectTagActivity.TagBean

    init {
        val dp4 = resources.getDimensionPixelSize(R.dimen.dp4)
        val dp12 = resources.getDimensionPixelSize(R.dimen.dp12)
        layoutParams = ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(dp4, dp4, dp4, dp4)
        }
        tv.setPadding(dp12, dp4, dp12, dp4)
        tv.background = ShapeAndSelectUtil.createSelect(context, tv, ShapeAndSelectUtil.createShape(context, "#F5F5F5-15"), "#FF7086-15;0")
        // The text is white when selected and #333333 otherwise. The empty state set matches every
        // state, so it has to come last or the selected colour would never apply.
        tv.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(Color.WHITE, Color.parseColor("#333333"))
            )
        )
        addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            // The text sits dp4 in from the top and end edges. The dp12 delete mark therefore
            // covers dp8 of its corner and sticks out by dp4.
            setMargins(0, dp4, dp4, 0)
        })
        img.setImageDrawable(ShapeAndSelectUtil.createShape(context, "#FE4945-6"))
        img.setShow(false)
        addView(img, LayoutParams(dp12, dp12, Gravity.TOP or Gravity.END))
    }

    /**
     * A long press runs onLongClick, a tap on the name onClick with the tag, and a tap on the delete
     * mark onDelete with this view and the tag's id.
     */
    fun setData(
        bean: SelectTagActivity.TagBean,
        onLongClick: () -> Unit,
        onClick: (SelectTagActivity.TagBean) -> Unit,
        onDelete: (TagView, String) -> Unit
    ) {
        // Calling setData again rebinds the view and replaces every listener. tag_2 is lateinit,
        // so reading it before the first call throws.
        tag_2 = bean
        tv.text = bean.name
        // The selected state is set only here. A tap does not change it.
        tv.isSelected = bean.isSelect
        tv.setOnLongClickListener {
            onLongClick()
            // Returning true consumes the long press, so no click follows it.
            true
        }
        tv.setOnClickListener { onClick(bean) }
        // The caller gets this view together with the bean's id, not the bean itself.
        img.setOnClickListener { onDelete(this, bean.id) }
    }
}
