// Stands in for LtViews' LTRecyclerView (com.lt.ltviewsx, not served): a RecyclerView in a pull-to-refresh
// layout, with a view shown while the list has no items. A pull (or setTopRefresh(true)) calls the listener's
// down(); reaching the end of the list while bottomRefresh is on calls up() once, until the list changes or the
// refresh state is set again.
package com.lt.ltviewsx.lt_recyclerview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener

open class LTRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        /** The scroll callback's first argument when the list moves towards its later items. */
        const val SCROLL_TO_NEXT = 1
        private const val SCROLL_TO_LAST = -1
    }

    val recyclerView = RecyclerView(context)
        @JvmName("recyclerView") get

    val refreshLayout: LtRefreshLayout = LtRecyclerViewManager.refreshLayoutConstructor(context)
        @JvmName("refreshLayout") get

    private var upAndDownListener: OnUpAndDownListener? = null
    private var scrollListener: ((Int, Boolean) -> Unit)? = null
    private var canLoadMore = true
    private var isLoadingMore = false
    private var mSpanCount = 1
    private var mNoItemView: View? = null

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            isLoadingMore = false
            updateNoItem()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        refreshLayout.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        refreshLayout.setOnRefreshListener { down() }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (dx != 0 || dy != 0) {
                    val direction = if (dx > 0 || dy > 0) SCROLL_TO_NEXT else SCROLL_TO_LAST
                    scrollListener?.invoke(direction, !rv.canScrollVertically(direction))
                }
                if (canLoadMore && !isLoadingMore && !refreshLayout.isRefreshing && upAndDownListener != null &&
                    !rv.canScrollVertically(1)
                ) {
                    isLoadingMore = true
                    if (LtRecyclerViewManager.debug) Log.d("LTRecyclerView", "up")
                    upAndDownListener?.up()
                }
            }
        })
        setNoItemView(defaultNoItemView())
    }

    /** An image over a line of text, with the ids iv and tv that callers look up. */
    private fun defaultNoItemView() = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(ImageView(context).apply { id = resources.getIdentifier("iv", "id", context.packageName) })
        addView(TextView(context).apply {
            id = resources.getIdentifier("tv", "id", context.packageName)
            text = "No data"
            setTextColor(LtRecyclerViewManager.noItemTextColor)
        })
    }

    private fun down() {
        isLoadingMore = false
        if (LtRecyclerViewManager.debug) Log.d("LTRecyclerView", "down")
        upAndDownListener?.down()
    }

    fun getRefreshLayout(): LtRefreshLayout = refreshLayout

    fun getRecyclerView(): RecyclerView = recyclerView

    var adapter: RecyclerView.Adapter<*>?
        get() = recyclerView.adapter
        @JvmName("adapterSet") set(value) = setAdapter(value)

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        recyclerView.adapter?.unregisterAdapterDataObserver(dataObserver)
        recyclerView.adapter = adapter
        adapter?.registerAdapterDataObserver(dataObserver)
        (adapter as? LtAdapter<*>)?.setShowBottomView(canLoadMore)
        updateNoItem()
    }

    fun adapterIsNull() = recyclerView.adapter == null

    fun notifyDataSetChanged() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun setOnUpAndDownListener(listener: OnUpAndDownListener?): LTRecyclerView {
        upAndDownListener = listener
        return this
    }

    /** Called on each scroll with its direction and whether the list can go no further that way. */
    fun setOnUpAndDownListener(listener: (upOrDown: Int, nextOrLast: Boolean) -> Unit) {
        scrollListener = listener
    }

    /** true shows the refresh spinner and calls down(); false ends the refresh. */
    fun setTopRefresh(refresh: Boolean): LTRecyclerView {
        if (refresh == refreshLayout.isRefreshing) return this
        refreshLayout.isRefreshing = refresh
        if (refresh) down()
        return this
    }

    var topRefresh: Boolean
        get() = refreshLayout.isRefreshing
        @JvmName("topRefreshSet") set(value) { setTopRefresh(value) }

    var isTopRefresh: Boolean
        get() = refreshLayout.isRefreshing
        @JvmName("isTopRefreshSet") set(value) { setTopRefresh(value) }

    /** Whether reaching the end of the list loads more; an LtAdapter shows its bottom view meanwhile. */
    fun setBottomRefresh(refresh: Boolean) {
        canLoadMore = refresh
        isLoadingMore = false
        (recyclerView.adapter as? LtAdapter<*>)?.setShowBottomView(refresh)
    }

    var bottomRefresh: Boolean
        get() = canLoadMore
        @JvmName("bottomRefreshSet") set(value) = setBottomRefresh(value)

    var isBottomRefresh: Boolean
        get() = canLoadMore
        @JvmName("isBottomRefreshSet") set(value) = setBottomRefresh(value)

    fun setRefresh(isLoadMore: Boolean, isAutoLoad: Boolean) {
        setTopRefresh(isLoadMore)
        setBottomRefresh(isAutoLoad)
    }

    /** More than one column makes the list a grid, where head views and the bottom view span a whole row. */
    fun setSpanCount(count: Int) {
        mSpanCount = count
        recyclerView.layoutManager = if (count <= 1) LinearLayoutManager(context) else GridLayoutManager(context, count).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) =
                    if ((recyclerView.adapter as? LtAdapter<*>)?.isFullSpan(position) == true) count else 1
            }
        }
    }

    var spanCount: Int
        get() = mSpanCount
        @JvmName("spanCountSet") set(value) = setSpanCount(value)

    fun getNoItemView(): View? = mNoItemView

    var noItemView: View?
        @JvmName("noItemView") get() = mNoItemView
        @JvmName("noItemViewSet") set(value) = setNoItemView(value)

    /** The text of the default no-item view's line. */
    fun setNoItemText(text: String): LTRecyclerView {
        mNoItemView?.findViewById<TextView>(resources.getIdentifier("tv", "id", context.packageName))?.text = text
        return this
    }

    fun setNoItemView(view: View?) {
        setNoItemView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setNoItemView(view: View?, params: ViewGroup.LayoutParams?) {
        mNoItemView?.let { removeView(it) }
        mNoItemView = view
        if (view != null) {
            addView(view, params ?: LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        updateNoItem()
    }

    private fun updateNoItem() {
        val adapter = recyclerView.adapter
        val empty = adapter != null && if (adapter is LtAdapter<*>) adapter.hasNoItem() else adapter.itemCount == 0
        mNoItemView?.visibility = if (empty) View.VISIBLE else View.GONE
    }
}
