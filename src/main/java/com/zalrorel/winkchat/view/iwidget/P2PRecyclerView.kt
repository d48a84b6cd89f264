package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

/**
 * The message list of a one-to-one chat, an LTRecyclerView under its own name for the chat layout.
 */
class P2PRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LTRecyclerView(context, attrs)
