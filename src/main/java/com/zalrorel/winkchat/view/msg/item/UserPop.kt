/*
 * Wraps a PopupWindow. build inflates the layout, puts the text into its pop_text view if it has
 * one, and creates the window at the given width with wrap-content height. showPopupWindow then
 * sets the touch flags and drops the window below the anchor. Calling showPopupWindow before build
 * shows nothing, since popupWindow is still null.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.zalrorel.winkchat.R

/**
 * A popup under the tapped part of a message, showing that message's text in the given layout.
 */
class UserPop(private val context: Context, item: Any?, private val text: CharSequence) {
    private var popupWindow: PopupWindow? = null

    fun build(layoutId: Int, width: Int, animationStyle: Int): UserPop {
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        view.findViewById<TextView>(R.id.pop_text)?.text = text
        popupWindow = PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Zero keeps the window's default animation.
            if (animationStyle != 0) this.animationStyle = animationStyle
        }
        return this
    }

    fun showPopupWindow(anchor: View, outsideTouchable: Boolean, focusable: Boolean) {
        popupWindow?.run {
            isOutsideTouchable = outsideTouchable
            isFocusable = focusable
            showAsDropDown(anchor)
        }
    }
}
