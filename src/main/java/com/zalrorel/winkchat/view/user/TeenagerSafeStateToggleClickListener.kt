/*
 * Decides what a tap on the teenager-mode toggle does by checking conditions in order. A user who
 * is not logged in is sent to login. A logged-in user without certification gets the activity's
 * certification tip dialog. Only a certified user reaches TeenagerSafeSetPwdActivity.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class TeenagerSafeStateToggleClickListener(v: View, private val activity: TeenagerSafeStateActivity) : OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        when {
            // Login state is tested first, so userInfo.certified is read only for a logged-in
            // user.
            UserManager.getInstance().loginState != UserManager.LoginState.LOGINED -> UserManager.getInstance().jumpLogin(activity.getActivity())
            !UserManager.getInstance().userInfo.certified -> activity.showCertifyTipDialog()
            else -> {
                // The result callback ignores both of its arguments, so nothing here reacts to the
                // password screen's result.
                activity.jumpForResult2(Intent(activity, TeenagerSafeSetPwdActivity::class.java), true) { _, _ ->
                }
            }
        }
    }
}
