/*
 * Handles the right button of the wrong-identity dialog. It closes the dialog, opens
 * TeenagerSafeStateActivity without the clear_pwd extra, and finishes the forgot-password screen,
 * so the saved password is left as it was.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ErrorPwdDialogSafeStateClickListener(val view: View?, val time: Int, interval: Int, val listener: ShowErrorPwdDialogListener) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(clickedView: View?) {
        if (clickedView == null) {
            uploadNullPointerException()
        }
        listener.activity.dialog?.dismiss()
        listener.activity.startActivity(Intent(listener.activity, TeenagerSafeStateActivity::class.java))
        listener.activity.finish()
    }

}
