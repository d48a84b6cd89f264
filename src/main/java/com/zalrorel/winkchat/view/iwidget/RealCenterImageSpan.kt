/*
 * Centres the drawable on the middle of the font's ascent-to-descent band instead of on the
 * baseline. getSize widens the line metrics so a taller drawable fits, and draw moves to the same
 * middle before drawing.
 */
package com.zalrorel.winkchat.view.iwidget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image centred on the text line rather than on its baseline, with padding px after it.
 */
class RealCenterImageSpan(drawable: Drawable, private val padding: Int = 0) : ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val font = paint.fontMetricsInt
            // This is the offset of the middle from the baseline. Ascent is negative, so ascent
            // -40 and descent 10 give -15.
            val center = (font.descent + font.ascent) / 2
            // The metrics only ever grow. With the middle at -15, a 60px image needs an ascent of
            // -45, which replaces -40, while a 20px image leaves -40 unchanged.
            fm.ascent = minOf(font.ascent, center - bounds.height() / 2)
            fm.descent = maxOf(font.descent, center + bounds.height() / 2)
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return bounds.right + padding
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val font = paint.fontMetricsInt
        canvas.save()
        // y is the baseline, so this offset puts the image's middle on the text's middle.
        canvas.translate(x, (y + (font.descent + font.ascent) / 2 - d.bounds.height() / 2).toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
