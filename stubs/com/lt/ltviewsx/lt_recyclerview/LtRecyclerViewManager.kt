// Stands in for LtViews' LtRecyclerViewManager (com.lt.ltviewsx, not served): the app-wide settings of
// LTRecyclerView: which refresh layout it builds, the no-item text colour, debug logging, and the bottom view an
// adapter shows while more can load.
package com.lt.ltviewsx.lt_recyclerview

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

object LtRecyclerViewManager {
    private var app: Application? = null
    internal var refreshLayoutConstructor: (Context) -> LtRefreshLayout = { LtRefreshLayout(it) }
    internal var noItemTextColor = Color.GRAY
    internal var debug = false

    fun init(app: Application): LtRecyclerViewManager {
        this.app = app
        return this
    }

    fun setRefreshLayoutConstructorFunction(constructor: (Context) -> LtRefreshLayout) {
        refreshLayoutConstructor = constructor
    }

    fun setNoItemTextColor(color: Int) {
        noItemTextColor = color
    }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    /** A new "loading" row each time, since a view can sit in one list only. */
    val defaultBottomRefreshView: View
        @JvmName("defaultBottomRefreshView") get() = TextView(app).apply {
            text = "Loading…"
            gravity = Gravity.CENTER
            setTextColor(Color.GRAY)
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(0, padding, 0, padding)
        }

    fun getDefaultBottomRefreshView(): View = defaultBottomRefreshView
}
