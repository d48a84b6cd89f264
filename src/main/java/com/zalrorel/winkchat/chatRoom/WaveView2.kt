/*
 * Draws expanding, fading concentric circles centred in the view, one per queued wave, to show a
 * pulsing effect. Callers queue waves with addWave, which throttles and caps them, and each onDraw
 * grows every wave by a fixed step, draws it with a pooled Paint and removes finished ones. The
 * view reschedules itself every 20 ms until the list is empty. A colour switch recolours the
 * pooled paints and drops the current waves.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zalrorel.winkchat.utils.extend.toColor
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min

class WaveView2 : View {

    companion object {
        private val blueColor = "#61C4FF".toColor()
        private val redColor = "#FF5FAD".toColor()
    }

    /**
     * progress advances by step each frame; endProgress is both the progress at which the wave is
     * removed and its starting opacity.
     */
    private class WaveBean(var progress: Float, val endProgress: Int)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private val waveList = LinkedList<WaveBean>()

    /**
     * Used to allow at most one new wave per second.
     */
    private var lastAddedTime = 0L

    /**
     * One Paint per circle drawn in a frame, reused across frames by index; onDraw resets
     * paintIndex before drawing.
     */
    private val paints = ArrayList<Paint>()
    private var paintIndex: Int = 0
    private var color: Int = blueColor
    fun setColorIsBlue(isBlue: Boolean) {
        // Returns early if the colour is unchanged, so the current waves survive.
        if (isBlue && color == blueColor || !isBlue && color == redColor) {
            return
        }
        color = if (isBlue) blueColor else redColor
        paints.forEach {
            it.color = color
        }
        clear()
    }

    fun addWave(endProgress: Int) {
        val time = System.currentTimeMillis()
        if (time - lastAddedTime < 1000) {
            return
        }
        // Returns only when more than 15 waves exist, so at most 16 are kept.
        if (waveList.size > 15) {
            return
        }
        lastAddedTime = time
        // Input is scaled by 8 and capped: 5 gives 40, while 13 gives 104, which is capped to 100.
        waveList.add(WaveBean(0f, min(100, endProgress * 8)))
        invalidate()
    }

    fun clear() {
        waveList.clear()
        invalidate()
    }

    private val step = 0.75f

    private fun getPaint(): Paint {
        var temp = paints.getOrNull(paintIndex)
        if (temp == null) {
            temp = Paint().apply {
                color = this@WaveView2.color
            }
            paints.add(paintIndex, temp)
        }
        paintIndex++
        return temp
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        if (waveList.isEmpty()) {
            return
        }
        paintIndex=0
        val width = width
        val height = height
        // Half the shorter side, so the base circle fits the view.
        val radius = min(height, width) / 2f


        val it = waveList.iterator()
        while (it.hasNext()) {
            val bean = it.next()
            // New waves start at progress 0, so they are first drawn on the next frame.
            if (bean.progress > 0) {

                // With radius 90 the circle starts at 60 and grows to 127.5 at progress 100.
                val tempRadius =
                    radius / 1.5f + radius * kotlin.math.min(1f, bean.progress / 100f) * 0.75f
                val paint = getPaint()
                // Opacity falls as progress nears endProgress: endProgress 40 at progress 20 gives
                // 255 × 0.2 = 51, and it reaches 0 at removal.
                paint.alpha = max(
                    0,
                    min(
                        255f,
                        255f * ((bean.endProgress / 100f) - kotlin.math.min(1f, bean.progress / 100f))
                    ).toInt()
                )
                canvas.drawCircle(
                    width / 2f,
                    height / 2f,
                    tempRadius,
                    paint
                )
            }
            // With step 0.75, endProgress 40 is reached after 54 frames, about 1.1 s at 20 ms
            // each.
            if (bean.progress >= bean.endProgress) {
                it.remove()
            }
            bean.progress = bean.progress + step
        }

        // The loop stops once the list empties, because onDraw returns before reaching this line.
        postInvalidateDelayed(20)
    }
}
