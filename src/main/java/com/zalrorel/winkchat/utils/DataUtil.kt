package com.zalrorel.winkchat.utils

/**
 * Hands data too big for an intent from one screen to the next: the next screen reads it.
 */
object DataUtil {
    private var data: Any? = null

    fun setTheData(value: Any?) {
        data = value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getTheData(): T? = data as T?
}
