/*
 * isResult is a Java-style getter name for result, which starts false.
 */
package com.zalrorel.winkchat.model.beans

/**
 * Reply whose result is a single flag.
 */
class BooleanCall {
    var result: Boolean = false

    fun isResult() = result
}
