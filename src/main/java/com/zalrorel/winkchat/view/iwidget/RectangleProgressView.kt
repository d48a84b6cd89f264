/*
 * Draws a countdown as a stroked border that gets shorter every second. start and reStart set the
 * counts and post the tick runnable. Each tick decrements the count, invalidates and reposts
 * itself until the count runs out, then calls stop. onDraw rebuilds the border path and draws only
 * the share given by secondsLeft over duration.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import com.zalrorel.winkchat.R

/**
 * A countdown drawn along the view's edge: the share of the border that stays drawn is the time
 * left over the duration, both in seconds, and it shrinks once a second until it runs out.
 */
class RectangleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** True while no countdown runs. */
    var stop = true
        private set

    /** The seconds the running countdown started from. */
    var duration = 0
        private set

    /**
     * This count can exceed duration, in which case onDraw caps it at the full border.
     */
    private var secondsLeft = 0
    private val border = Path()
    private val part = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.dp3)
        color = Color.parseColor("#FF7086")
    }
    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            invalidate()
            // A tick that brings the count to zero or below stops the countdown instead of
            // reposting. For example, reStart with time 0 stops one second later.
            if (secondsLeft > 0) postDelayed(this, 1000) else stop()
        }
    }

    fun start(time: Int) {
        reStart(time, time)
    }

    /**
     * Counts down from time seconds, drawn as a share of duration.
     */
    fun reStart(duration: Int, time: Int) {
        // Clearing the pending tick first keeps a restart from running two chains of ticks at
        // once.
        removeCallbacks(tick)
        this.duration = duration
        secondsLeft = time
        stop = false
        invalidate()
        postDelayed(tick, 1000)
    }

    fun stop() {
        removeCallbacks(tick)
        stop = true
        secondsLeft = 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn while stopped or when duration is zero or less, and this also keeps the
        // division below off zero.
        if (stop || duration <= 0) return
        val inset = paint.strokeWidth / 2
        border.reset()
        // The path starts at the top middle and runs clockwise. As the segment shrinks, its end
        // moves back anticlockwise toward the top middle.
        border.moveTo(width / 2f, inset)
        border.lineTo(width - inset, inset)
        border.lineTo(width - inset, height - inset)
        border.lineTo(inset, height - inset)
        border.lineTo(inset, inset)
        border.close()
        val measure = PathMeasure(border, false)
        part.reset()
        // This is float arithmetic. For example, a 100px border with duration 10 and 4 seconds
        // left draws the first 40px.
        measure.getSegment(0f, measure.length * secondsLeft.coerceAtMost(duration) / duration, part, true)
        canvas.drawPath(part, paint)
    }
}
