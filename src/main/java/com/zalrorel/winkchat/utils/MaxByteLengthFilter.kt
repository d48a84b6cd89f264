/*
 * Limits an EditText by a byte-like length instead of characters, and lets screens learn when
 * input was cut. Setting maxByteLength replaces any old byte filter and carries its listener over,
 * but setMaxLengthListener reaches only filters already installed, so the cap must be set before
 * the listener.
 */
package com.zalrorel.winkchat.utils

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText

/**
 * Caps input at [max] bytes, counting a character beyond ASCII as two. When input is cut, the
 * listener gets [max] as its receiver.
 */
class MaxByteLengthFilter(val max: Int) : InputFilter {
    var listener: (Any?.() -> Unit)? = null

    private fun bytes(s: CharSequence): Int = s.sumOf { if (it.code < 0x80) 1L else 2L }.toInt()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Room is the cap minus what the field keeps outside the replaced range: with max 10, dest
        // "abcdef" and nothing replaced, room is 4, so typing "你好好" keeps "你好".
        var room = max - (bytes(dest) - bytes(dest.subSequence(dstart, dend)))
        var keep = start
        while (keep < end) {
            // Counting goes by UTF-16 char, so an emoji made of a surrogate pair costs 4.
            val cost = if (source[keep].code < 0x80) 1 else 2
            if (cost > room) break
            room -= cost
            keep++
        }
        // Returning null accepts the source unchanged; the listener fires only when something was
        // actually cut.
        if (keep == end) return null
        listener?.invoke(max)
        return source.subSequence(start, keep)
    }
}

/**
 * The most bytes the field takes; 0 when it has no such cap.
 */
var EditText.maxByteLength: Int
    get() = filters.filterIsInstance<MaxByteLengthFilter>().firstOrNull()?.max ?: 0
    set(value) {
        val old = filters.filterIsInstance<MaxByteLengthFilter>().firstOrNull()
        // Other filters keep their order and the byte filter goes last, so it measures text the
        // earlier filters have already changed.
        filters = filters.filter { it !is MaxByteLengthFilter }.toTypedArray() +
                MaxByteLengthFilter(value).also { it.listener = old?.listener }
    }

/**
 * [listener] runs, with the byte cap as its receiver, each time the field cuts input.
 */
fun EditText.setMaxLengthListener(listener: Any?.() -> Unit) {
    filters.filterIsInstance<MaxByteLengthFilter>().forEach { it.listener = listener }
}
