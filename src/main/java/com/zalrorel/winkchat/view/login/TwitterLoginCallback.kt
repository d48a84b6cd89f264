/*
 * Bridges the Twitter kit's session result to OtherLoginActivity's static resultListener. Unlike
 * the Facebook callback, only success and failure are handled. A failure keeps the screen open for
 * 3000 ms before it finishes.
 */
package com.zalrorel.winkchat.view.login

import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.toText

/**
 * The end of a Twitter sign-in: token, secret and the account's id go to the waiting listener; a
 * failure shows a toast, and the screen closes either way.
 */
class TwitterLoginCallback(private val activity: OtherLoginActivity) : Callback<TwitterSession>() {
    override fun success(result: Result<TwitterSession>) {
        val token = result.data.authToken
        // The token secret goes in the listener's message slot, and the user id is converted to a
        // String to match the listener's type. If no listener is set, the result is dropped.
        OtherLoginActivity.resultListener?.invoke(token.token, token.secret, result.data.userId.toString())
        activity.finish()
    }

    override fun failure(exception: TwitterException) {
        activity.showCustomToast(R.string.Settings_FailedAuthorization.toText())
        HandlerPool.postDelayed(3000) { activity.finish() }
    }
}
