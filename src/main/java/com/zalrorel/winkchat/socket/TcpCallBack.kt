package com.zalrorel.winkchat.socket

/**
 * Waits for the answer to one socket request; DataList fails it when none came in time.
 */
interface TcpCallBack {
    fun onFailure(e: Throwable)
}
