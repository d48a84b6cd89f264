package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A horizontal list whose selected item stands in the middle: a scroll settles on the item nearest
 * the centre, which becomes the selected one. Its adapter hears of every item's state.
 */
class AutoLocateHorizontalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    interface IAutoLocateHorizontalView {
        /** A view of an item, which gives the item width. */
        fun getItemView(): View?

        /** distance is how far the item's centre is from the list's, in px. */
        fun onViewSelected(isSelected: Boolean, pos: Int, holder: ViewHolder, distance: Int)
    }

    fun interface OnSelectedPositionChangedListener {
        fun selectedPositionChanged(position: Int)
    }

    private var selectedPos = 0
    private var listener: OnSelectedPositionChangedListener? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        clipToPadding = false
        LinearSnapHelper().attachToRecyclerView(this)
    }

    /** The item selected when the list first shows. */
    fun setInitPos(pos: Int) {
        selectedPos = pos
    }

    fun setOnSelectedPositionChangedListener(listener: OnSelectedPositionChangedListener) {
        this.listener = listener
    }

    fun moveToPosition(pos: Int) {
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, 0)
        select(pos)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Side padding of half the free width lets the first and the last item reach the middle.
        val itemWidth = (adapter as? IAutoLocateHorizontalView)?.getItemView()?.width ?: return
        val side = (width - itemWidth) / 2
        if (itemWidth > 0 && paddingLeft != side) {
            setPadding(side, paddingTop, side, paddingBottom)
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(selectedPos, 0)
            post { notifySelection() }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != SCROLL_STATE_IDLE) return
        val center = width / 2
        val nearest = (0 until childCount).map { getChildAt(it) }
            .minByOrNull { abs((it.left + it.right) / 2 - center) } ?: return
        select(getChildAdapterPosition(nearest))
    }

    private fun select(pos: Int) {
        if (pos == NO_POSITION) return
        val changed = pos != selectedPos
        selectedPos = pos
        notifySelection()
        if (changed) listener?.selectedPositionChanged(pos)
    }

    private fun notifySelection() {
        val adapter = adapter as? IAutoLocateHorizontalView ?: return
        val center = width / 2
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val pos = getChildAdapterPosition(child)
            if (pos == NO_POSITION) continue
            adapter.onViewSelected(pos == selectedPos, pos, getChildViewHolder(child), abs((child.left + child.right) / 2 - center))
        }
    }
}
