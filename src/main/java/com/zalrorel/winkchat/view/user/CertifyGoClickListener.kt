/*
 * Handles the confirm button in the certification tip. It dismisses the dialog held by the owning
 * activity and opens CertificationActivity on top, without finishing the teenager-mode screen
 * underneath.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 * 未认证弹窗 ”去认证“点击事件
 */
class CertifyGoClickListener(v: View, private val owner: CertifyTipInitView) : OnPreventRepeatedClickListener(500) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        owner.activity.dialog?.dismiss()
        owner.activity.startActivity(Intent(owner.activity, CertificationActivity::class.java))
    }
}
