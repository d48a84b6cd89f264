/*
 * Centres the image on the middle of the font's ascent and descent; the span's width still comes
 * from ImageSpan.
 */
package com.zalrorel.winkchat.view.audio.room.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An ImageSpan drawn centred on the line's text instead of on its baseline.
 */
class MyImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = drawable
        val fm = paint.fontMetricsInt
        // ascent is negative, so y plus half their sum is the middle of the text. Example: with y
        // 100, ascent -30, descent 10 and a 40px image, the image's top is 100 - 10 - 20 = 70.
        val transY = y + (fm.descent + fm.ascent) / 2 - drawable.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
