/*
 * Closes the certification tip dialog and finishes the teenager-mode activity, so cancelling
 * certification also leaves that screen.
 */
package com.zalrorel.winkchat.view.user

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CertifyCancelClickListener(v: View, private val owner: CertifyTipInitView) : OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The dialog field stays null until showCertifyTipDialog has run, and the safe call then
        // skips dismissal.
        owner.activity.dialog?.dismiss()
        owner.activity.finish()
    }
}
