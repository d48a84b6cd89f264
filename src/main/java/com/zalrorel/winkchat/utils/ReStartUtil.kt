/*
 * Builds the retrying request used for network calls by passing 3 and 1000L to NumberReStart.
 */
package com.zalrorel.winkchat.utils

object ReStartUtil {
    /**
     * Runs a request that calls reStart() when it fails: it is tried up to three times, a second
     * apart.
     */
    fun httpReStart(request: ReStart.() -> Unit): ReStart = NumberReStart(3, 1000L, request)
}
