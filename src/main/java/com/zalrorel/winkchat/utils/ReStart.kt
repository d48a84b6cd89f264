/*
 * Defines a retry contract: invoke stores the job and runs it once, and the job calls reStart when
 * it fails. Implementations decide through isEnd and setEnd when the retries stop and end runs
 * instead.
 */
package com.zalrorel.winkchat.utils

/**
 * A job that may be run again: [invoke] runs it the first time, [reStart] again until [isEnd]
 * says the attempts are used up, and then [end] runs instead.
 */
interface ReStart {
    var end: (() -> Unit)?
    var runnable: ((ReStart) -> Unit)?

    operator fun invoke(runnable: (ReStart) -> Unit) {
        this.runnable = runnable
        runnable(this)
    }

    fun setEnd(isEnd: Boolean)

    fun isEnd(): Boolean

    fun reStart() {
        if (isEnd()) end?.invoke() else runnable?.invoke(this)
    }
}
