/*
 * Wraps InputMethodManager to open and close the soft keyboard for a view, plus a hit test for
 * tap-outside-to-dismiss and a clipboard read. Several methods are differently spelled aliases of
 * the same action, and each one returns quietly on a null view.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Soft keyboard and clipboard helpers.
 */
object KeyBoardUtil {
    private fun imm(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    @JvmStatic
    fun HideKeyboard(view: View?) {
        view ?: return
        // The window token ties the request to the view's window; a view not attached to a window
        // has no token, and the call then hides nothing.
        imm(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun ShowKeyboard(view: View?) {
        view ?: return
        // Focus comes first because the input method opens only for the focused view;
        // SHOW_IMPLICIT lets the system decline when the user has not asked for input.
        view.requestFocus()
        imm(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun showKeyboard(view: View?) = ShowKeyboard(view)

    @JvmStatic
    fun showKeyBoard(activity: Activity, view: View?) {
        // Marking the window's soft input state visible also asks the system to show the keyboard
        // when the window next gains focus.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        ShowKeyboard(view)
    }

    /**
     * Focuses [editText] with its cursor at the end and opens the keyboard for it.
     */
    @JvmStatic
    fun showSoftInputFromWindow(activity: Activity, editText: EditText?) {
        editText ?: return
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        // Both focus flags are set in case the layout turned them off, and the cursor moves to the
        // end so typing appends.
        editText.setSelection(editText.text.length)
        showKeyBoard(activity, editText)
    }

    @JvmStatic
    fun openKeybord(editText: EditText?, context: Context?) {
        editText ?: return
        editText.requestFocus()
        // SHOW_FORCED keeps the keyboard up until it is closed explicitly; the given context only
        // reaches the service, falling back to the field's own.
        imm(context ?: editText.context).showSoftInput(editText, InputMethodManager.SHOW_FORCED)
    }

    @JvmStatic
    fun closeKeybord(editText: EditText?, context: Context?) {
        editText ?: return
        imm(context ?: editText.context).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * True when the touch of [event] falls outside the focused [view], an EditText: a tap
     * elsewhere closes the keyboard.
     */
    @JvmStatic
    fun isShouldHideKeyboard(view: View?, event: MotionEvent): Boolean {
        // Anything that is not an EditText, null included, never calls for hiding.
        if (view !is EditText) return false
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        // Window coordinates match event.x and event.y when the event is in window coordinates, as
        // in an activity's dispatchTouchEvent. A field at (40, 300) sized 600 by 120 keeps the
        // keyboard for 40 < x < 640 and 300 < y < 420; edge pixels count as outside.
        return !(event.x > left && event.x < left + view.width && event.y > top && event.y < top + view.height)
    }

    /**
     * The clipboard's first text, or null when it holds none.
     */
    @JvmStatic
    fun paste(context: Context?): String? {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // coerceToText also turns a uri or intent item into text, so once an item exists the
        // result is not null.
        return clip.getItemAt(0).coerceToText(context).toString()
    }
}
