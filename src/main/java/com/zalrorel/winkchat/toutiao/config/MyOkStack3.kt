package com.zalrorel.winkchat.toutiao.config

import com.bytedance.sdk.adnet.face.IHttpStack

/**
 * The HTTP stack handed to the ad SDK at its init. The SDK here is a stand-in that fetches no ads, so it asks
 * nothing of the stack.
 */
class MyOkStack3 : IHttpStack
