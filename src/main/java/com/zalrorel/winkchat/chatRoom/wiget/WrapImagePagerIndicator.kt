/*
 * Draws a bitmap indicator that slides and stretches between tab titles as a pager scrolls.
 * onPositionDataProvide stores the tab bounds that onPageScrolled reads to fill the shared mRect
 * and invalidate. onDraw then scales the bitmap into that rect. The selection and scroll-state
 * callbacks do nothing.
 */
package com.zalrorel.winkchat.chatRoom.wiget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/**
 * 以图片作为指示器的 IPagerIndicator。
 */
class WrapImagePagerIndicator(context: Context,resId:Int) : View(context), IPagerIndicator {
    private var imgLeft = 0f
    private var imgTop = 0f
    private var img :Bitmap
    private var mRect = Rect()
    private var mPaint =  Paint(Paint.ANTI_ALIAS_FLAG)
    private var startInterpolator: Interpolator? = LinearInterpolator()
    private var endInterpolator: Interpolator? = LinearInterpolator()
    private var mPositionDataList: List<PositionData>? = null


    var horizontalPadding: Int
    var verticalPadding: Int

    init {
        mPaint.style = Paint.Style.FILL
        // The bitmap is decoded once and kept for the view's lifetime.
        img = BitmapFactory.decodeResource(context.resources, resId)
        verticalPadding= UIUtil.dip2px(context, 2.0)
        horizontalPadding= UIUtil.dip2px(context, 2.0)
    }

    override fun onDraw(canvas: Canvas) {
        // A null source rect draws the whole bitmap scaled to fill mRect, which stays empty until
        // the first scroll callback.
        canvas.drawBitmap(img, null, mRect, mPaint)
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        val current =
            FragmentContainerHelper.getImitativePositionData(mPositionDataList, position)
        val next =
            FragmentContainerHelper.getImitativePositionData(mPositionDataList, position + 1)
        // The left edge moves from the current tab's content left toward the next one's by the end
        // interpolator's fraction, minus the padding. For example, lefts of 100 and 300, padding 6
        // and offset 0.5 under a linear curve give 100 - 6 + 200 * 0.5 = 194.
        mRect.left = (current.mContentLeft - horizontalPadding + (next.mContentLeft
                - current.mContentLeft) * endInterpolator!!.getInterpolation(positionOffset)).toInt()
        // Top and bottom use only the current tab, so the height does not animate between tabs.
        mRect.top = (current.mContentTop.toFloat() - verticalPadding).toInt()
        // The right edge uses the start interpolator, so the two edges can move at different
        // rates.
        mRect.right = (current.mContentRight + horizontalPadding + (next.mContentRight
                - current.mContentRight) * startInterpolator!!.getInterpolation(positionOffset)).toInt()
        mRect.bottom = (current.mContentBottom.toFloat() + verticalPadding).toInt()
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        mPositionDataList = dataList
    }

    fun getStartInterpolator(): Interpolator? {
        return startInterpolator
    }

    /**
     * Sets the curve used for the right edge in onPageScrolled.
     */
    fun setStartInterpolator(startInterpolator: Interpolator) {
        this.startInterpolator = startInterpolator
        if (this.startInterpolator == null) {
            this.startInterpolator = LinearInterpolator()
        }
    }

    fun getEndInterpolator(): Interpolator? {
        return endInterpolator
    }

    /**
     * Sets the curve used for the left edge in onPageScrolled.
     */
    fun setEndInterpolator(endInterpolator: Interpolator) {
        this.endInterpolator = endInterpolator
        if (this.endInterpolator == null) {
            this.endInterpolator = LinearInterpolator()
        }
    }
}
