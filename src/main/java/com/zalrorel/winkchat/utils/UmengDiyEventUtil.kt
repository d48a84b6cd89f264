/*
 * Analytics extension helpers. justFlyerEvent sends a key and its pairs to AppsFlyer;
 * justFirebaseEvent logs the key to Firebase Analytics. The minus operator lets "name" - value
 * build an UmengEventBean.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike

fun Context.justFlyerEvent(key: String, vararg values: Pair<String, Any>) {
    // The pairs become a map for AppsFlyer, and the application context is passed, not the
    // receiver. With duplicate keys, the last pair wins.
    AppsFlyerLib.getInstance().trackEvent(SampleApplicationLike.getApp(), key, values.toMap())
}

fun Context.justFirebaseEvent(key: String, vararg values: Pair<String, String>) {

    // Only the key is sent; the event is logged with a null parameter bundle.
    FirebaseAnalytics.getInstance(this).logEvent(key, null)
}

infix operator fun String.minus(value: Any): UmengEventBean {
    return UmengEventBean(this, value)
}

fun Context.actionEvent(key: String, vararg beans: UmengEventBean) {
}


fun Context.actionEvent2(key: String, vararg beans: UmengEventBean) {
}
