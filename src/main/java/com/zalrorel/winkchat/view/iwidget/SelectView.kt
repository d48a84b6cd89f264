/*
 * Builds the whole row in code, layering the children in a FrameLayout by gravity. tvTitle and
 * tvRight are public for screens to set text on, and the arrow and the line are found by id.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R

/**
 * A settings row: the title (android:text) on the left, a value (tvRight) on the right, an arrow
 * (id ivRight, hidden until a screen shows it) at the end, and a line (id ivLine) along the bottom.
 */
class SelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val tvTitle = TextView(context)
    val tvRight = TextView(context)

    init {
        // dp15 is the inset shared by the title, the value, the arrow and the start of the divider
        // line.
        val padding = resources.getDimensionPixelSize(R.dimen.dp15)
        // Only android:text is read from the XML attributes. recycle frees the TypedArray, and if
        // the attribute is missing the title gets null text.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run {
            tvTitle.text = getText(0)
            recycle()
        }
        tvTitle.setTextColor(Color.parseColor("#333333"))
        tvTitle.textSize = 15f
        addView(tvTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START).apply {
            marginStart = padding
        })
        tvRight.setTextColor(Color.parseColor("#999999"))
        tvRight.textSize = 13f
        addView(tvRight, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.END).apply {
            marginEnd = padding
        })
        addView(ImageView(context).apply {
            id = R.id.ivRight
            setImageResource(android.R.drawable.ic_media_play)
            visibility = GONE
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.END).apply {
            marginEnd = padding
        })
        addView(ImageView(context).apply {
            id = R.id.ivLine
            setBackgroundColor(Color.parseColor("#EEEEEE"))
        }, LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM).apply {
            marginStart = padding
        })
    }
}
