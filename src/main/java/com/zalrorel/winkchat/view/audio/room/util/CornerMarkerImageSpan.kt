/*
 * Draws a level badge as one replacement span. getSize reserves the icon's width plus the mark's
 * width. draw paints the pill first, then its number, then the icon, which covers the pill's left
 * half.
 */
package com.zalrorel.winkchat.view.audio.room.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/**
 * A level badge in a line of text: the level's icon with its number on a rounded mark of the
 * level's colour beside it.
 */
class CornerMarkerImageSpan(
    private val drawable: Drawable,
    private val bgColor: Int,
    private val text: String,
    private val isVip: Boolean
) : ReplacementSpan() {

    /**
     * The text width is scaled by 0.7 and half the icon's height is added, which leaves room for
     * the pill's rounded end.
     */
    private fun markWidth(paint: Paint): Float = paint.measureText(text) * MARK_TEXT_SCALE + drawable.bounds.height() / 2f

    /**
     * fm is left unchanged, so the line keeps the height of its text. Example: a 40px icon with
     * text measuring 20 gives 40 + 14 + 20 = 74.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return (drawable.bounds.width() + markWidth(paint)).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val height = drawable.bounds.height()
        val iconTop = (top + bottom - height) / 2f
        val textSize = paint.textSize
        val color = paint.color
        paint.textSize = textSize * MARK_TEXT_SCALE
        val markLeft = x + drawable.bounds.width() / 2f
        // The pill covers the middle half of the icon's height and starts at the icon's centre.
        // With a 40px icon and iconTop 10, it runs from 20 to 40, so a radius of 10 makes both
        // ends round.
        val rect = RectF(markLeft, iconTop + height / 4f, markLeft + drawable.bounds.width() / 2f + markWidth(paint), iconTop + height * 3 / 4f)
        paint.color = bgColor
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint)
        paint.color = if (isVip) VIP_TEXT_COLOR else NORMAL_TEXT_COLOR
        val fm = paint.fontMetrics
        canvas.drawText(this.text, rect.right - rect.height() / 4 - paint.measureText(this.text), rect.centerY() - (fm.ascent + fm.descent) / 2, paint)
        // The paint is shared with the rest of the line, so its size and colour are restored
        // before the icon is drawn.
        paint.textSize = textSize
        paint.color = color
        canvas.save()
        canvas.translate(x, iconTop)
        drawable.draw(canvas)
        canvas.restore()
    }

    companion object {
        private const val MARK_TEXT_SCALE = 0.7f
        private const val VIP_TEXT_COLOR = 0xFFFFF133.toInt()
        private const val NORMAL_TEXT_COLOR = 0xFFFFFFFF.toInt()
    }
}
