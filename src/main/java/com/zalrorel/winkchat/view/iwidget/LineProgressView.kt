package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zalrorel.winkchat.R

/**
 * One bar of a row of progress bars: a faint track filled from the left by the scale, 0 to 1. It
 * takes an equal share of a horizontal LinearLayout.
 */
class LineProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var mScale = 0f
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#66FFFFFF") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    init {
        val dp2 = resources.getDimensionPixelSize(R.dimen.dp2)
        layoutParams = LinearLayout.LayoutParams(0, dp2, 1f).apply {
            leftMargin = dp2
            rightMargin = dp2
        }
    }

    fun setmScale(scale: Float) {
        mScale = scale.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), trackPaint)
        canvas.drawRect(0f, 0f, width * mScale, height.toFloat(), progressPaint)
    }
}
