/*
 * Cycles the TextSwitcher through a list of strings using the view's own message queue.
 * setResources shows index 0 at once but does not start the cycle; only setTextStillTime posts the
 * runnable. Each run advances the shared index, shows and reports the text, and reposts itself.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextSwitcher
import android.widget.TextView

/**
 * Shows its texts one after another, each for the still time, round and round, and tells the
 * callback the index of each text it shows.
 */
class TextSwitcherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextSwitcher(context, attrs) {

    fun interface UpdateTextCallback {
        fun updateText(position: Int)
    }

    private var texts: List<String> = emptyList()
    private var index = 0
    private var stillTime = 0L
    private var callback: UpdateTextCallback? = null
    private val next = object : Runnable {
        override fun run() {
            if (texts.isEmpty()) return
            // The index wraps to 0 after the last text, so with 3 texts the indexes go 1, 2, 0, 1.
            // An empty list ends the chain without reposting.
            index = (index + 1) % texts.size
            show()
            postDelayed(this, stillTime)
        }
    }

    init {
        // The factory supplies the TextViews the switcher alternates between. It has to be set
        // before setText is called.
        setFactory { TextView(context) }
    }

    /**
     * Shows the first text at once.
     */
    fun setResources(texts: List<String>) {
        this.texts = texts
        index = 0
        if (texts.isNotEmpty()) show()
    }

    fun setUpdateTextCallback(callback: UpdateTextCallback) {
        this.callback = callback
    }

    /**
     * Starts switching every stillTime ms.
     */
    fun setTextStillTime(stillTime: Long) {
        this.stillTime = stillTime
        // Clearing the pending run first keeps repeated calls from running two chains of switches
        // at once.
        removeCallbacks(next)
        postDelayed(next, stillTime)
    }

    fun cancel() {
        // Stops the switching but keeps the current text and index.
        removeCallbacks(next)
    }

    private fun show() {
        setText(texts[index])
        callback?.updateText(index)
    }
}
