/*
 * Creates a new WeChat API handle on each call, bound to the application context with signature
 * checking turned off.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxApiFactory : () -> IWXAPI {
    override fun invoke() = WXAPIFactory.createWXAPI(
        SampleApplicationLike.getApp(),
        "YOUR_WX_APP_ID",
        false
    )

}
