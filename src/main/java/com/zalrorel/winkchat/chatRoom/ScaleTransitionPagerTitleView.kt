/*
 * Scales a pager title between minScale and full size: selection and deselection snap to the ends,
 * and the enter and leave callbacks interpolate by the swipe fraction.
 */
package com.zalrorel.winkchat.chatRoom

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * A pager title at full size while its page is selected and at minScale otherwise, growing and
 * shrinking with the swipe between pages.
 */
class ScaleTransitionPagerTitleView(context: Context) : SimplePagerTitleView(context) {
    var minScale = 0.75f

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        scale(1f)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        scale(minScale)
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        // Linear from minScale to 1: with minScale 0.75 and enterPercent 0.4, 0.75 + 0.25 × 0.4 =
        // 0.85.
        scale(minScale + (1f - minScale) * enterPercent)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        // Linear from 1 down to minScale: leavePercent 0.4 gives 1 − 0.25 × 0.4 = 0.9.
        scale(1f + (minScale - 1f) * leavePercent)
    }

    private fun scale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }
}
