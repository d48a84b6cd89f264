/*
 * Builds a fixed horizontal row in code: an icon and a title, both read from the XML attributes,
 * then a grey value that only setRightText changes.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R

/**
 * A menu row: an icon (android:src) and a title (android:text) on the left, a value on the right.
 */
class ItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * This is the only child kept as a field, so it is the only part that can change after
     * construction.
     */
    private val tvRight = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The padding is horizontal only; the height comes from the layout that uses this row.
        val padding = resources.getDimensionPixelSize(R.dimen.dp15)
        setPadding(padding, 0, padding, 0)
        val icon = ImageView(context)
        val title = TextView(context)
        // The attribute ids must be in ascending order: src comes before text.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text)).run {
            // When an attribute is absent, getDrawable and getText give null, and the icon or
            // title is left empty.
            icon.setImageDrawable(getDrawable(0))
            title.text = getText(1)
            recycle()
        }
        val size = resources.getDimensionPixelSize(R.dimen.dp24)
        addView(icon, LayoutParams(size, size).apply { marginEnd = resources.getDimensionPixelSize(R.dimen.dp10) })
        title.setTextColor(Color.parseColor("#333333"))
        title.textSize = 15f
        // A width of 0 with weight 1 gives the title all the space left over, which pushes the
        // value to the right edge.
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        tvRight.setTextColor(Color.parseColor("#999999"))
        tvRight.textSize = 13f
        addView(tvRight, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setRightText(text: CharSequence?) {
        tvRight.text = text
    }
}
