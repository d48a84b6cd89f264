/*
 * View and context properties joined into the JVM class ViewExtendAttrKt: visibility as a Boolean,
 * the activity behind a context, a TextView's text, and the layout-param width and margins. Each
 * setter writes back through the layoutParams setter, which asks for a new layout. The margin
 * properties cast to MarginLayoutParams and throw ClassCastException when the parent's params have
 * no margins.
 */
@file:JvmName("ViewExtendAttrKt")
@file:JvmMultifileClass

package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Visible or gone. Java reaches the setter as ViewExtendAttrKt.setShow(view, show).
 */
var View.isShow: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // Setting false gives GONE, not INVISIBLE, so the view gives up its space; the getter is
        // also false for INVISIBLE.
        visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * The same as isShow, under the name other callers use. Its setter has another JVM name, since
 * isShow's setter is already setShow.
 */
var View.show: Boolean
    get() = isShow
    @JvmName("setShowValue") set(value) {
        isShow = value
    }

/**
 * The activity a context stands for, found through the wrappers around it. A context that wraps no
 * activity, such as the application, throws ClassCastException.
 */
val Context.activity: Activity
    get() {
        var context: Context = this
        // For example, a ContextThemeWrapper around an activity is unwrapped once; the loop stops
        // at the first Activity or at a context that is not a wrapper.
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        return context as Activity
    }

val View.activity: Activity
    get() = context.activity

/**
 * The text as a String.
 */
val TextView.value: String
    get() = text.toString()

/**
 * The width in the layout params, in px; setting it lays the view out again.
 */
var View.theWidth: Int
    get() = layoutParams.width
    set(value) {
        // Assigning layoutParams again, not only changing its fields, is what makes the view lay
        // out again.
        layoutParams = layoutParams.apply { width = value }
    }

var View.marginStart: Int
    get() = (layoutParams as ViewGroup.MarginLayoutParams).marginStart
    set(value) {
        layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { marginStart = value }
    }

var View.marginEnd: Int
    get() = (layoutParams as ViewGroup.MarginLayoutParams).marginEnd
    set(value) {
        layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { marginEnd = value }
    }

fun View.setMarginBottom(bottom: Int) {
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = bottom }
}
