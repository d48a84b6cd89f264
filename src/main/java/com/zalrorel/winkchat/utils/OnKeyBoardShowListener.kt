/*
 * Detects the soft keyboard from window layout changes and sends each change two ways: straight to
 * the caller's listener, and as a broadcast limited to the app's package that
 * OnKeyBoardShowListener receivers turn into a gap and a height. A receiver hears it only once its
 * owner registers it for ACTION_KEYBOARDSTATE.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

private const val EXTRA_KEYBOARD_HEIGHT = "keyboard_height"

/**
 * Receives the [ACTION_KEYBOARDSTATE] broadcast and tells [listener] how far [view]'s bottom sits
 * above the screen's bottom, and the keyboard's height (0 when it closed).
 */
class OnKeyBoardShowListener(private val view: View, private val listener: (Int, Int) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // With a root 2000 px tall and a view whose top is at 1500 and that is 300 px tall, the
        // gap is 200; a view reaching past the root's bottom gives 0.
        val gap = view.rootView.height - (location[1] + view.height)
        listener(gap.coerceAtLeast(0), intent.getIntExtra(EXTRA_KEYBOARD_HEIGHT, 0))
    }
}

/**
 * Watches [activity]'s window for the soft keyboard: when it opens or closes, [listener] gets
 * whether it shows and its height, and the [ACTION_KEYBOARDSTATE] broadcast goes out.
 */
@JvmName("addOnKeyBoardShowListenerTo")
fun addOnKeyBoardShowListener(activity: Activity, listener: (isShow: Boolean, keyBoardHeight: Int) -> Unit) {
    val root = activity.window.decorView
    // Starting at -1 makes the first layout always report, even with the keyboard closed.
    var lastHeight = -1
    root.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        // The visible frame's bottom rises when the keyboard covers the window: a 2400 px decor
        // view whose visible frame ends at 1500 gives 900, above the 400 px sixth, so the keyboard
        // counts as open.
        val height = (root.height - visible.bottom).coerceAtLeast(0)
        // Below a sixth of the window the covered part is a system bar, not a keyboard.
        val keyboard = if (height > root.height / 6) height else 0
        // Layout passes fire often; reporting only changes keeps it to one listener call and one
        // broadcast per open or close.
        if (keyboard != lastHeight) {
            lastHeight = keyboard
            listener(keyboard > 0, keyboard)
            // setPackage keeps the broadcast inside this app.
            activity.sendBroadcast(Intent(ACTION_KEYBOARDSTATE).setPackage(activity.packageName).putExtra(EXTRA_KEYBOARD_HEIGHT, keyboard))
        }
    })
}

fun Activity.addOnKeyBoardShowListener(listener: (isShow: Boolean, keyBoardHeight: Int) -> Unit) = addOnKeyBoardShowListener(this, listener)
