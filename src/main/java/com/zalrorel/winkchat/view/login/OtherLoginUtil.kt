/*
 * Routes a sign-in by platform. The three listed media open OtherLoginActivity with the listener.
 * Any other SHARE_MEDIA value does nothing, so its listener is never called.
 */
package com.zalrorel.winkchat.view.login

import android.app.Activity
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Third-party sign-in: Facebook, Twitter and Google run in OtherLoginActivity, which hands the
 * token, message (Twitter's secret) and the account's id to [listener]. The other platforms'
 * buttons are hidden.
 */
object OtherLoginUtil {
    @JvmStatic
    fun login(activity: Activity, media: SHARE_MEDIA, listener: (token: String, msg: String, userId: String) -> Unit) {
        when (media) {
            SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.GOOGLEPLUS -> OtherLoginActivity.startActivity(activity, media, listener)
            else -> {
            }
        }
    }
}
