/*
 * First step of the password reset: sets the title and, when the phone row is tapped, opens
 * EditPassword2Activity. The tap goes through OnPreventRepeatedClickListener(500), whose
 * onPreventClick carries the navigation.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

class EditPassword1Activity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_password1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = getString(R.string.Withdraw_ResetPassword)
        val flPhone = findViewById<FrameLayout>(R.id.flPhone)
        flPhone.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // report an unexpected null view
                if (v == null) {
                    uploadNullPointerException()
                }
                // Navigation still happens when v is null, after the report.
                startActivity(Intent(this@EditPassword1Activity, EditPassword2Activity::class.java))
            }
        })
    }
}
