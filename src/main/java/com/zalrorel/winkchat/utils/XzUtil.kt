/*
 * Reads the constellation names from a string-array resource on every access and maps a 1-based
 * number onto them.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.R

/**
 * The names of the twelve constellations, numbered 1 (Aries) to 12 (Pisces).
 */
object XzUtil {
    /**
     * The JVM name xz keeps this getter from clashing with getXz() below.
     */
    @get:JvmName("xz")
    val xz: Array<String>
        get() = Utils.getContext().resources.getStringArray(R.array.xz)

    fun getXz(): Array<String> = xz

    /**
     * The name of [constellation], or "" when it is not 1 to 12.
     */
    fun getXzString(constellation: Int): String = xz.getOrNull(constellation - 1) ?: ""
}
