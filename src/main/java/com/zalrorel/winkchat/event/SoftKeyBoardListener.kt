/*
 * Attaches a global layout listener to the activity's decor view and compares each visible frame
 * height with the last height it kept. The first layout only records the height. After that, a
 * drop of more than 200 px reports a show and a rise of more than 200 px reports a hide, each with
 * the difference. destroy detaches the listener from the view tree.
 */
package com.zalrorel.winkchat.event

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens or closes, from the change of the window's visible height.
 */
class SoftKeyBoardListener(activity: Activity, private val listener: OnSoftKeyBoardChangeListener) {
    private val rootView: View = activity.window.decorView
    private var visibleHeight = 0
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val height = rect.height()
        if (visibleHeight == 0) {
            visibleHeight = height
        } else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
            listener.keyBoardShow(visibleHeight - height)
            visibleHeight = height
        } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
            listener.keyBoardHide(height - visibleHeight)
            visibleHeight = height
        }
    }

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun destroy() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    private companion object {
        /**
         * Pixels; a height change must be larger than this to count as the keyboard.
         */
        const val MIN_KEYBOARD_HEIGHT = 200
    }
}
