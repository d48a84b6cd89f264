/*
 * Clips everything the CardView draws, including its background and children, to a rounded
 * rectangle whose corners each have their own radius. The setters write into the shared radii
 * array and invalidate. draw rebuilds the clip path from that array on every frame, so a new
 * radius shows on the next draw.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * A card whose content is cut to corners of their own radius each, in px; unset corners are square.
 */
class RadiusCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs) {

    /**
     * Eight floats, an x and a y radius per corner, clockwise from top-left as Path.addRoundRect
     * expects. Zero gives a square corner.
     */
    private val radii = FloatArray(8)
    private val clip = Path()
    private val bounds = RectF()

    fun setTopLeft(radius: Float) = setCorner(0, radius)

    fun setTopRight(radius: Float) = setCorner(1, radius)

    private fun setCorner(corner: Int, radius: Float) {
        // Both slots get the same value, so the corner is a circular arc. Corner 1 fills slots 2
        // and 3.
        radii[corner * 2] = radius
        radii[corner * 2 + 1] = radius
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, radii, Path.Direction.CW)
        // The save and restore pair keeps the clip from reaching whatever is drawn after this
        // view.
        canvas.save()
        canvas.clipPath(clip)
        super.draw(canvas)
        canvas.restore()
    }
}
