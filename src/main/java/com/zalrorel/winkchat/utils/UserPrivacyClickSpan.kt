/*
 * A span that colours and optionally underlines its range; a tap builds a UserPrivacyClickListener
 * for the tapped widget and calls its onClick, so span taps and listener taps act alike.
 */
package com.zalrorel.winkchat.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * The privacy policy's title inside the privacy text, in [color], underlined when [underline];
 * a tap opens the policy as the text's own listener does.
 */
internal class UserPrivacyClickSpan(
    private val color: Int,
    private val underline: Boolean,
    val range: IntRange,
    private val owner: UserPrivacyInitView
) : ClickableSpan() {
    override fun onClick(widget: View) {
        UserPrivacyClickListener(widget, 0, 0, owner).onClick(widget)
    }

    /**
     * The text layout calls this each time the span is drawn, so the colour and underline return
     * on every redraw.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = underline
    }
}
