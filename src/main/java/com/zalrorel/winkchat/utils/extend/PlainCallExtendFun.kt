/*
 * Top-level wrappers that each call one extension of this package; they add no logic beyond the
 * defaults they pass on.
 */
package com.zalrorel.winkchat.utils.extend

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment

/*
 * The extension functions of this package in the form much of the app calls them, with the receiver
 * as the first argument: toText(R.string.x) for R.string.x.toText(). Each one hands on to its
 * extension.
 */

fun toText(id: Int): String = id.toText()

fun toColor(id: Int): Int = id.toColor()

fun toColor(color: String): Int = color.toColor()

fun toDimen(id: Int): Float = id.toDimen()

fun toDimenInt(id: Int): Int = id.toDimenInt()

fun dp(value: Number): Float = value.dp()

fun showToast(id: Int) = id.showToast()

fun showToast(text: String?) = text.showToast()

fun showDebugToast(text: String?) = text.showDebugToast()

/**
 * The default tag is the one used when a caller names none.
 */
fun e(text: String?, tag: String = "lllttte") = text.e(tag)

fun toJson(any: Any?) = any.toJson()

fun env(value: String) = value.env()

fun format(id: Int, any: Any?): String = id format any

fun format(text: String, any: Any?): String = text format any

fun getIndexs(text: String?, part: String?): ArrayList<Int>? = text.getIndexs(part)

fun getInt(text: String): Int = text.getInt()

fun isEmpty(text: String?): Boolean = text.isEmpty()

fun toColorSpan(text: SpannableString, range: IntRange, color: Int): SpannableString = text.toColorSpan(range, color)

/**
 * This goes through the parent's context only; ViewGroup.inflate is the form that uses the parent
 * for layout params.
 */
fun inflate(parent: ViewGroup, id: Int): View = parent.context.inflate(id)

fun openKeyboard(activity: Activity): Boolean = activity.openKeyboard()

fun post(fragment: Fragment, time: Long, action: () -> Unit): Boolean = fragment.post(time, action)

/**
 * These three overloads are chosen at compile time by the argument's type, so a bare null argument
 * needs a typed variable or a cast.
 */
fun nullSize(collection: Collection<*>?): Int = collection.nullSize()

fun nullSize(array: Array<*>?): Int = array.nullSize()

fun nullSize(array: IntArray?): Int = array.nullSize()

fun <T> addAllNotNull(collection: MutableCollection<T>, items: Collection<T?>?) = collection.addAllNotNull(items)

fun upload(throwable: Throwable) = throwable.upload()

/**
 * Used together as no(yes(cond, a), b); both a and b are evaluated before the choice is made.
 */
fun <T> yes(condition: Boolean, value: T): Pair<Boolean, T> = condition yes value

fun <T> no(choice: Pair<Boolean, T>, value: T): T = choice no value

/**
 * Throws ClassCastException when the context wraps no activity, as Context.activity does.
 */
fun getActivity(context: Context): Activity = context.activity

fun getActivity(view: View): Activity = view.activity

/**
 * Only these three options pass through; width, height and loadUrl's other options keep their
 * defaults.
 */
fun loadUrl(view: ImageView, url: Any?, placeholder: Int = 0, circle: Boolean = false) = view.loadUrl(url, placeholder, circle)

/**
 * The spec is read by ShapeAndSelectUtil.createShape.
 */
fun setBackgroundEx(view: View, spec: String) = view.setBackgroundEx(spec)
