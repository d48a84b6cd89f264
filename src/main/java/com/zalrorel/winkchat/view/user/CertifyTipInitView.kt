/*
 * Wires the tip dialog's confirm and cancel views to the certify listeners, passing itself so they
 * can reach the activity and its dialog field.
 */
package com.zalrorel.winkchat.view.user

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView

class CertifyTipInitView(val activity: TeenagerSafeStateActivity) : InitView {
    override fun initView(view: View) {
        view.findViewById<View>(R.id.tv_confirm).let { it.setOnClickListener(CertifyGoClickListener(it, this)) }
        view.findViewById<View>(R.id.tv_cancel).let { it.setOnClickListener(CertifyCancelClickListener(it, this)) }
    }
}
