/*
 * Draws one white ring that grows from the centre and fades as mProgress goes from 0 to 1, driven
 * by an ObjectAnimator on that property. Setting mProgress redraws; a negative value, the initial
 * one, draws nothing. A one-shot ripple removes itself from its parent when done, while a looping
 * one keeps repeating.
 */
package com.zalrorel.winkchat.view.iwidget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.AnimatorUtil
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen

class RippleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dp4 = toDimen(R.dimen.dp4)
    private val dp1 = dp4/4
    private val dp3 = dp4-dp1
    private var mWidth = 0
    private var mHeight = 0
    private var centerX = 0F
    private var centerY = 0F
    private var maxRadius = 0F
    private var objectAnimator: ObjectAnimator? = null

    var mProgress: Float = -1F
        set(value) {
            field = value
            invalidate()
        }

    init {
        paint.color =toColor(R.color.white)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp4
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = measuredWidth
        mHeight = measuredHeight
        centerX = mWidth / 2F
        centerY = mHeight / 2F
        // The ring can grow to centerX - dp4 (dp4 plus maxRadius), so it stays inside the view's
        // width.
        maxRadius = centerX - dp4*2
    }

    override fun onDraw(canvas: Canvas) {
        if (mProgress < 0) return

        canvas?.apply {
            // This sets the view's own alpha, since Canvas has no alpha; at progress 0.5 the view
            // is half transparent, the stroke is dp1 plus half of dp3, and the radius is dp4 plus
            // half of maxRadius.
            alpha = (1 - mProgress)//渐变
            paint.strokeWidth = dp1+((1 - mProgress)* dp3)
            val radius = dp4 + mProgress*maxRadius
            drawCircle(centerX, centerY, radius, paint)
        }
    }

    /**
     * 开始动画
     * @param time 播放时间
     * @param isLoop 是否循环
     */
    fun start(isLoop:Boolean = false, time: Long = 200){
        // A second call replays the existing animator, so new isLoop or time values are ignored.
        if(objectAnimator!=null){
            objectAnimator?.start()
            return
        }
        // Only a one-shot ripple gets a listener, which removes this view from its parent when the
        // callback reports type 1.
        val listener = if(isLoop) null else {
            type:Int->
            if(type==1){
                (parent as? ViewGroup)?.removeView(this@RippleView)
            }
        }
        objectAnimator = AnimatorUtil.start(this,"mProgress",time,0F,1F, listener = listener)
        objectAnimator?.interpolator = LinearInterpolator()
        if(isLoop) objectAnimator?.repeatCount = ValueAnimator.INFINITE
    }


    fun end(){
        objectAnimator?.end()
    }

}
