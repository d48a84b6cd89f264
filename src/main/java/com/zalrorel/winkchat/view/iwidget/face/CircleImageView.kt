/*
 * Clips the image content to the largest centred circle and can stroke a ring on its edge. The
 * setters change the ring's width or colour and invalidate. onDraw clips, lets the image draw,
 * restores the canvas and then draws the ring.
 */
package com.zalrorel.winkchat.view.iwidget.face

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image cut to the largest circle that fits the view, with a ring of borderWidth px around it.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Ring width in px. The default of 0 draws no ring.
     */
    private var borderWidth = 0
    private val clip = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    fun setBorderWidth(width: Int) {
        borderWidth = width
        invalidate()
    }

    fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // This is half the shorter side. For example, a 100x80 view gets radius 40, centred at
        // (50, 40).
        val radius = minOf(width, height) / 2f
        clip.reset()
        clip.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
        if (borderWidth > 0) {
            borderPaint.strokeWidth = borderWidth.toFloat()
            // A stroke is centred on its circle, so the radius is reduced by half the width. For
            // example, width 4 on radius 40 strokes at 38, covering 36 to 40 and staying inside
            // the clipped image.
            canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth / 2f, borderPaint)
        }
    }
}
