/*
 * Draws a white square over the text and sweeps it from left to right as progress runs, looping
 * once start is called. The animator drives progress through setProgress, which stores it and
 * redraws; onMeasure sets the travel width that onDraw uses.
 */
package com.zalrorel.winkchat.view.iwidget

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen

class HomePPPTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {

    private var startAnimator: ObjectAnimator? = null
    private val paint = Paint()
    private val dp24 = toDimen(R.dimen.dp24)
    private val bitmap = Bitmap.createBitmap(dp24.toInt(),dp24.toInt(),Bitmap.Config.RGB_565)
    private var progress = 0f
    private var mWidth = 0

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL//设置填满
        paint.isDither = true//防抖动
        paint.isFilterBitmap = true//位图过滤
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        bitmap.eraseColor(toColor(R.color.white))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The extra square width lets the square start fully off the left edge and finish fully
        // off the right.
        mWidth = measuredWidth + dp24.toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.apply {
            // With progress 0, left is -dp24 and the square is just out of view on the left; with
            // progress 1, left is measuredWidth and it is just past the right edge.
            val left = progress * mWidth - dp24
            drawBitmap(bitmap, left, 0f, paint)
        }
    }


    fun setProgress(progress: Float) {
        // Repeated negative values are dropped, so only the first one of each cycle is stored and
        // drawn.
        if(progress<0f&&this.progress<0f)return
        this.progress = progress
        invalidate()
    }


    fun start() {
        // The first call builds the animator with a 2000 ms cycle over 0 to 1; later calls restart
        // that same instance.
        if(startAnimator == null) {
            startAnimator = startAnimator("progress", 2000, 0F, 1F)
            startAnimator?.repeatCount = ValueAnimator.INFINITE
            // negative for the first half of each cycle, so setProgress skips redraws as a pause
            startAnimator?.interpolator = TimeInterpolator { input -> input * 2 - 1 }
        }else{
            startAnimator?.start()
        }
    }


    fun end() {
        startAnimator?.cancel()
    }
}
