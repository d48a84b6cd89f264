/*
 * Clips the image content to a rectangle whose corner radius is the dp4 dimension, read once at
 * construction. onDraw rebuilds the clip from the current size on every frame.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zalrorel.winkchat.R

/**
 * An image with rounded corners of 4dp.
 */
class RectShapeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val radius = resources.getDimension(R.dimen.dp4)
    private val clip = Path()
    private val bounds = RectF()

    /**
     * Only onDraw is clipped, so the background, which is drawn before it, keeps square corners.
     */
    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
