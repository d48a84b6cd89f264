package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.lt.ltviewsx.lt_recyclerview.LtRefreshLayout
import com.zalrorel.winkchat.R

/**
 * The pull-to-refresh layout every LTRecyclerView of the app is built with: its spinner in the app's
 * colour.
 */
class NewWinkChatRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LtRefreshLayout(context, attrs) {

    init {
        setColorSchemeColors(ContextCompat.getColor(context, R.color.main_color))
    }
}
