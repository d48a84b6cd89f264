package com.zalrorel.winkchat.toutiao.config

import android.content.Context

/**
 * Sets up the ad manager after the ad SDK's init. The SDK here is a stand-in with no ad service, so there is
 * nothing to set up.
 */
object TTAdManagerHolder {
    fun init(context: Context) {
    }
}
