/*
 * Handles a tap on the password dialog's forgot-password link by opening EditPassword1Activity
 * from the owning SetPasswordInitView's activity; the dialog itself is not dismissed here.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.settings.EditPassword1Activity

class SetPasswordForgetClickListener internal constructor(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val owner: SetPasswordInitView
) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // owner is used only to reach its activity, which starts the new screen.
        val it = owner.activity
        val intent = Intent(it, EditPassword1Activity::class.java)
        it.startActivity(intent)
    }
}
