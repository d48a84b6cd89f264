/*
 * Stacks an image above a line of text and centres both horizontally; the views are public and are
 * left empty here.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The empty-list view: an image over a line of text, centred. Callers set both.
 */
class NoItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * iv and tv are public so that callers can set the image and the text directly.
     */
    val iv = ImageView(context)
    val tv = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(iv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // This centres the lines within the text view when the text wraps.
        tv.gravity = Gravity.CENTER
        addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
