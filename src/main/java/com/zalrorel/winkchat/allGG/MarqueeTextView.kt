/*
 * Marquee scrolling is kept running by the two settings in init together with the focus override.
 */
package com.zalrorel.winkchat.allGG

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text that scrolls when it is too long, with or without focus; its ellipsize must be
 * MARQUEE.
 */
class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        isSingleLine = true
        // -1 repeats the marquee forever instead of stopping after a few passes.
        marqueeRepeatLimit = -1
    }

    /**
     * A TextView runs its marquee only while it reports focus, so always answering true keeps the
     * text moving without real focus.
     */
    override fun isFocused(): Boolean = true
}
