/*
 * Extension functions that route logging, toasts, resource lookups and JSON through app-wide
 * singletons, and wrap a string in a SpannableString carrying one span. The resource helpers use
 * the current activity from AppManager when there is one, and the application object otherwise.
 * Each span helper copies its receiver into a new SpannableString and adds a single span, so
 * styles are combined by chaining the SpannableString overloads. Every span helper uses
 * range.first as the start and range.last as an exclusive end.
 */
package com.zalrorel.winkchat.utils.extend

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.constant.Urls
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.view.toast.IToast

import java.util.ArrayList
import java.util.regex.Pattern

/**
 * 切换服务器环境
 */
fun String.env() {
    // Urls is changed only when list.nullSize() equals 4. The first field is ignored, so
    // "x|a|b|9000" sets the HTTP URL to a, the TCP URL to b and the port to 9000. A non-numeric
    // port makes toInt() throw after both URLs are already set.
    if (isEmpty()) return
    val list = split("|")
    if (list.nullSize() != 4) return
    Urls.HTTP_URL = list[1]
    Urls.TCP_URL = list[2]
    Urls.TCP_PORT = list[3].toInt()
}

fun String?.e(tag: String = "lllttte") {
    LogUtil.e(tag, this)
}

fun String?.w(tag: String = "llltttw") {
    LogUtil.w(tag, this)
}

/**
 * The tag is the simple class name of the passed object, for example the calling activity.
 */
fun String?.e(obj: Any) {
    LogUtil.e(obj.javaClass.simpleName, this)
}

fun String?.i(tag: String = "lllttti") {
    LogUtil.i(tag, this)
}

fun String?.showToast() {
    IToast.show(SampleApplicationLike.getApp(), this)
}

/**
 * The receiver is treated as a string resource id.
 */
fun Int.showToast() {
    toText().showToast()
}

fun String?.showDebugToast() {
}

fun Int.toText(): String {
    return SampleApplicationLike.getApp().resources.getString(this)
}

fun Int.toColor(): Int {
    return SampleApplicationLike.getApp().resources.getColor(this)
}

fun String.toColor(): Int {
    return Color.parseColor(this)
}

fun Int.toDimen(): Float {
    // The dimension is returned in pixels, already scaled for the device.
    return (AppManager.getAppManager().currentActivity() ?: SampleApplicationLike.getApp()).resources.getDimension(this)
}

fun Int.toDimenInt(): Int {
    return this.toDimen().toInt()
}

fun String.toSizeSpan(range: IntRange, scale: Float = 1.5F): SpannableString {
    val spanableText = SpannableString(this)
    // range.last is the exclusive end, so 0..3 styles indices 0, 1 and 2. With
    // INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span.
    spanableText.setSpan(RelativeSizeSpan(scale), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return spanableText
}

fun SpannableString.toSizeSpan(range: IntRange, scale: Float = 1.5F): SpannableString {
    // Copying keeps the spans already on the receiver, so calls chain, e.g.
    // s.toSizeSpan(0..2).toColorSpan(0..2).
    val spanableText = SpannableString(this)
    spanableText.setSpan(RelativeSizeSpan(scale), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return spanableText
}


fun String.toColorSpan(range: IntRange, color: Int = Color.RED): SpannableString {
    val spanableText = SpannableString(this)
    spanableText.setSpan(ForegroundColorSpan(color), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return spanableText
}

fun SpannableString.toColorSpan(range: IntRange, color: Int = Color.RED): SpannableString {
    val spanableText = SpannableString(this)
    spanableText.setSpan(ForegroundColorSpan(color), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return spanableText
}

fun String.toBackgroundColorSpan(range: IntRange, color: Int = Color.RED): SpannableString {
    val spanableText = SpannableString(this)
    spanableText.setSpan(BackgroundColorSpan(color), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return spanableText
}

fun String.toStrikeThrougthSpan(range: IntRange): SpannableString {
    val spanableText = SpannableString(this)
    spanableText.setSpan(StrikethroughSpan(), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return spanableText
}

fun String.toClickSpan(range: IntRange, color: Int = Color.RED, isUnderlineText: Boolean = false, clickListener: (widget: View) -> Unit): SpannableString {
    val spanableText = SpannableString(this)
    spanableText.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener(widget)
        }

        // This overrides the default link colour and underline with the given values.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = isUnderlineText
        }
    }, range.first, range.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spanableText
}

fun String.isChinese(): Boolean {
    // Every character must lie in U+4E00..U+9FA5. The + needs at least one character, so an empty
    // string gives false.
    return Regex("^[\u4E00-\u9FA5]+$").matches(this)
}

/**
 * 字符串是否包含汉字,true 有
 * @receiver String
 * @return Boolean
 */
fun String.isHaveChinese(): Boolean {
    val length = length
    // Kotlin encodes in UTF-8, so the counts differ whenever any character takes more than one
    // byte. For example, "a中" has length 2 but 4 bytes.
    val byteLength = toByteArray().size
    return length != byteLength
}

fun String?.isEmpty(): Boolean {
    return TextUtils.isEmpty(this)
}

/**
 * 获取 text 在字符串中每次出现的索引，可用于局部变色
 * @receiver String?
 * @param text String?
 * @return ArrayList<Int>?
 */
fun String?.getIndexs(text: String?): ArrayList<Int>? {
    if (text.isEmpty() || isEmpty()) return null
    //第一次出现的索引
    var firstIndex = this!!.indexOf(text!!)
    if (firstIndex < 0) return null
    //子串的长度
    val rLength = text.length

    val indexs = ArrayList<Int>() // 索引列表
    var index = firstIndex // 索引
    // Trace for "abab" and "ab": add 0, index becomes 2, find "ab" at 0 in "ab", so index stays 2;
    // add 2, index becomes 4, which reaches length and stops. The result is [0, 2].
    do {
        indexs.add(index)
        index += rLength
        if (index >= length) break
        // The search restarts right after the previous match, so matches never overlap; the
        // relative offset is then added back to get the absolute index.
        firstIndex = substring(index).indexOf(text)
        index += firstIndex
    } while (firstIndex >= 0)
    return indexs
}

infix fun Int.format(any: Any?): String {
    return this.toText().format(any)
}

infix fun String.format(any: Any?): String {
    // The pattern is formatted with exactly one argument using the default locale.
    return String.format(this, any)
}

fun String.getInt(): Int {
    // Every non-digit is removed before parsing, so "a1b2" gives 12 and "-5" gives 5. An empty
    // result or an overflowing number gives 0.
    return Pattern.compile("[^0-9]").matcher(this).replaceAll("").trim().toIntOrNull() ?: 0
}

/**
 * 转成json字符串
 */
fun Any?.toJson() = if (this == null) "" else JSONObject.toJSONString(this)

/**
 * Null or empty input gives null; otherwise fastjson parses the text into T.
 */
inline fun <reified T> String?.json2Any() = let { if (TextUtils.isEmpty(it)) null else JSONObject.parseObject(it, T::class.java) }

/**
 * Null or empty input gives an empty list; otherwise the parsed list is cast to ArrayList.
 */
inline fun <reified T> String?.json2List() = let { if (TextUtils.isEmpty(it)) arrayListOf<T>() else JSONObject.parseArray(it, T::class.java) as ArrayList<T> }

/**
 * 将Int转化为dp
 * @receiver Number
 * @return Float
 */
fun Number.dp(): Float {
    // The value is multiplied by screen density, so 10 at density 3 gives 30 pixels.
    return this.toFloat() * (AppManager.getAppManager().currentActivity() ?: SampleApplicationLike.getApp()).resources.displayMetrics.density
}

fun String?.webpUrl(width: Int, height: Int): String {
    if (this != null) {
        // A query is appended asking for a width × height resize and webp format. A null receiver
        // gives "".
        return this + "?x-oss-process=image/resize,w_" + width + ",h_" + height + "/format,webp"
    }
    return ""
}

fun CharSequence.getSplitFirst(delimiter: String): String {
    // "a,b" with "," gives "a"; without a delimiter the whole text is returned.
    val indexOf = this.indexOf(delimiter)
    if (indexOf < 0) {
        return this.toString()
    }
    return this.subSequence(0, indexOf).toString()
}

// 两值之差是否小于 1
infix fun Float.writOf(f: Float): Boolean {
    // The difference is signed, so any this smaller than f also gives true, e.g. 0f writOf 5f.
    return this - f < 1f
}

/**
 * 获取百分比的值
 * @receiver Float 当前百分比
 * @param start Float 初始值
 * @param end Float 结束值
 * @return Float 返回[start-end]区间内当前百分比对应的值 例如start=0,end=10,this=0.5f 最终返回5
 */
fun Float.getPercentageValue(start: Float, end: Float): Float {
    // For start 10, end 0 and this 0.25, the result is 0 + 10 × 0.75 = 7.5, the same value linear
    // interpolation gives. Values outside 0..1 extrapolate.
    return if (start == end) start
    else if (start < end)
        (end - start) * this + start
    else
        end + (start - end) * (1f - this)
}
