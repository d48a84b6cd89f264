/*
 * Bridges the Facebook SDK's result to OtherLoginActivity's static resultListener. Cancelling
 * finishes the screen without calling the listener. An error keeps the screen open for 3000 ms
 * before it finishes.
 */
package com.zalrorel.winkchat.view.login

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.toText

/**
 * The end of a Facebook sign-in: the token and the account's id go to the waiting listener; a
 * failure shows a toast, and the screen closes either way.
 */
class FacebookLoginCallback(private val activity: OtherLoginActivity) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        // The middle argument is empty here, while the Twitter callback puts its secret there. If
        // no listener is set, the result is dropped.
        OtherLoginActivity.resultListener?.invoke(result.accessToken.token, "", result.accessToken.userId)
        activity.finish()
    }

    override fun onCancel() {
        activity.finish()
    }

    override fun onError(error: FacebookException) {
        activity.showCustomToast(R.string.Settings_FailedAuthorization.toText())
        // The finish runs through HandlerPool after a 3000 ms delay.
        HandlerPool.postDelayed(3000) { activity.finish() }
    }
}
