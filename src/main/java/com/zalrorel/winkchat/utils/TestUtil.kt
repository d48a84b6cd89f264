/*
 * Debug helpers that log through the e extension: the current thread's stack, the run time of a
 * block, and an object's class name with its identity hash.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.utils.extend.e

object TestUtil {

    fun printAllStackInfo(tag: String = "printAllStackInfo") {
        "**********************************start".e(tag)
        // The current thread is looked up in the map of all threads. If no entry is found, only
        // the start and end markers are logged.
        Thread.getAllStackTraces()[Thread.currentThread()]?.let { list ->
            for (e in list) {
                "$e".e(tag)
            }
        }
        "**********************************end".e(tag)
    }


    fun <T> printTime(listener: () -> T): T {
        val time = System.currentTimeMillis()
        // The block's own result is returned unchanged. Only the elapsed milliseconds are logged;
        // a block taking 120 ms logs the asterisks followed by 120.
        val result = listener.invoke()
        "**********************************${System.currentTimeMillis() - time}".e("printTime")
        return result
    }

    /**
     * 为了回去一个对象最原始的toString方法  Object类下的toString方法
     */
    fun toString(any: Any?): String {
        if (any != null) {
            // identityHashCode is called by reflection and printed in decimal, so a Foo instance
            // logs as Foo@ followed by a decimal number, even when Foo overrides hashCode or
            // toString.
            val method = System::class.java.getDeclaredMethod("identityHashCode", Any::class.java)
            method.isAccessible = true
            return "${any::class.simpleName}@${method.invoke(null, any)}"
        }
        return "null"

    }

}
