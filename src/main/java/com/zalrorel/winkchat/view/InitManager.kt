/*
 * Guards one-time SDK setup with two flags. umInit only sets its flag. adInit starts the ad SDK
 * and then TTAdManagerHolder, and sets its flag only after both return. If either throws, the
 * exception is caught with no action, the flag stays false, and the next call tries again.
 */
package com.zalrorel.winkchat.view

import com.bytedance.sdk.adnet.face.IHttpStack
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.toutiao.config.MyOkStack3
import com.zalrorel.winkchat.toutiao.config.TTAdManagerHolder

object InitManager {

    private var umInit = false

    private var adInit = false

    fun umInit() {
        if (umInit) return

        umInit = true
    }

    fun adInit() {
        if (adInit) return
        try {
            TTAdSdk.init(
                SampleApplicationLike.getApp(),
                TTAdConfig.Builder()
                    .appId("YOUR_TT_AD_APP_ID")
                    .useTextureView(false)
                    .appName("winkchat")
                    .titleBarTheme(1)
                    .allowShowNotify(false)
                    .allowShowPageWhenScreenLock(true)
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(false)
                    .httpStack(MyOkStack3() as IHttpStack)
                    .build()
            )

            TTAdManagerHolder.init(SampleApplicationLike.getApp())
            adInit = true
        } catch (e: Exception) {
        }
    }
}
