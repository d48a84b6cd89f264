/*
 * Spaces RecyclerView items apart: getItemOffsets reserves the gap and onDraw paints it, and both
 * skip the same positions so paint and space line up. Orientation is read from the layout manager
 * on every call, so changing it takes effect on the next layout.
 */
package com.zalrorel.winkchat.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of [size] px after every item but the last, below it in a vertical list and right of it
 * in a horizontal one, filled with [color] (inset by the paddings along the line).
 */
class ItemDividerLinearLayout @JvmOverloads constructor(
    color: Int,
    private val size: Int,
    private val paddingStart: Int = 0,
    private val paddingEnd: Int = 0
) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    /**
     * Anything that is not a horizontal LinearLayoutManager, a missing manager included, is
     * treated as vertical.
     */
    private fun vertical(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // NO_POSITION shows up for views being removed during animations; the last item gets no
        // gap so the list ends flush.
        if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) return
        if (vertical(parent)) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // A color of 0 is fully transparent, so the gap stays as spacing only and drawing is
        // skipped.
        if (paint.color == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) continue
            if (vertical(parent)) {
                // The bar spans the list's width inside its padding and the extra insets, running
                // from the child's bottom down by size px; e.g. width 1080, no padding, size 2
                // gives a 1080 by 2 strip.
                c.drawRect((parent.paddingLeft + paddingStart).toFloat(), child.bottom.toFloat(),
                    (parent.width - parent.paddingRight - paddingEnd).toFloat(), (child.bottom + size).toFloat(), paint)
            } else {
                // Horizontal mirror: the bar starts at the child's right edge, with paddingStart
                // applied at the top and paddingEnd at the bottom.
                c.drawRect(child.right.toFloat(), (parent.paddingTop + paddingStart).toFloat(),
                    (child.right + size).toFloat(), (parent.height - parent.paddingBottom - paddingEnd).toFloat(), paint)
            }
        }
    }
}
