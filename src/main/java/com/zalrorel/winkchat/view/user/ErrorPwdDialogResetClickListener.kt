/*
 * Handles the left button of the wrong-identity dialog. It closes the dialog that the activity
 * holds, empties the name and ID number fields, and opens the keyboard on the name field for a
 * fresh attempt. A null clicked view is reported, and the remaining steps still run.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import kotlinx.android.synthetic.main.activity_forget_teenager_safe_pwd.*

class ErrorPwdDialogResetClickListener(val view: View, val time: Int, interval: Int, val listener: ShowErrorPwdDialogListener) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(clickedView: View?) {
        if (clickedView == null) {
            uploadNullPointerException()
        }
        listener.activity.dialog?.dismiss()
        listener.activity.et_name.setText("")
        listener.activity.et_id_card.setText("")
        KeyBoardUtil.showSoftInputFromWindow(listener.activity, listener.activity.et_name)
    }
}
