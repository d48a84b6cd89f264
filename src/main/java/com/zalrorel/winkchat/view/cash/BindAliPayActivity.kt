/*
 * Binds an Alipay account for withdrawals. The screen prefills the ID field from the logged-in
 * user's stored real name and checks that the account and real-name fields are filled and equal.
 * It then posts the binding under the wallet token. An invalid-token reply asks for the password
 * and resends using the current field values. After a call that does not throw, a dialog sets
 * RESULT_OK and closes the screen.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.checkPassword
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showTipsOrSuccessDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.getSecretIdNum

class BindAliPayActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_alipay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.Withdraw_BindAlipay.toText())
        UserManager.getInstance().userInfo?.run {
            // The text comes from getSecretIdNum of the stored real_name; if it still contains
            // '*', bind3Pays2 sends real_name itself instead of this text.
            findViewById<EditText>(R.id.etIdCard).setText(getSecretIdNum(real_name, 0))
        }
        findViewById<TextView>(R.id.tvNext).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported, and validation still continues.
                if (v == null) {
                    uploadNullPointerException()
                }
                val username = findViewById<EditText>(R.id.etUserName).getValue()
                if (username.isEmpty()) {
                    showToast(R.string.Withdraw_AlipayAccount)
                    return
                }
                val realname = findViewById<EditText>(R.id.etName).getValue()
                if (realname.isEmpty()) {
                    showToast(R.string.Withdraw_AlipayRealname)
                    return
                }
                // This is an exact, case-sensitive string comparison, so the account field must
                // match the real-name field character for character.
                if (username != realname) {
                    showToast(getString(R.string.Withdraw_UsernameNotEquals))
                    return
                }
                // The spinner shown here is dismissed in the finally block of bind3Pays2.
                showLoading()
                val idNum = findViewById<EditText>(R.id.etIdCard).getValue()
                bind3Pays2(username, idNum)
            }
        })
    }


    private fun bind3Pays2(userName: String, idNum: String) {
        main(this) {
            try {
                // A masked value means the stored real name is sent instead
                iPost.bind3Pays2(userName, C.WALLET_TOKEN, "alipay", idNum.let { if (it.contains('*')) UserManager.getInstance().userInfo?.real_name else idNum }).checkAndGet(
                    onError = { code, msg, t ->
                        if (msg == "WALLET_TOKEN_INVALID") {
                            // After the password check, the fields are read again and the call is
                            // retried, which shows a new spinner. Returning true marks this error
                            // as handled, and any other message returns false.
                            checkPassword(this) {
                                showLoading()
                                val username = findViewById<EditText>(R.id.etUserName).getValue()
                                val idNum = findViewById<EditText>(R.id.etIdCard).getValue()
                                bind3Pays2(username, idNum)
                            }
                            true
                        } else false
                    }
                )
            } finally {
                // This runs even when the request throws, so the spinner never stays on screen.
                dismissLoading()
            }
            // This is reached only if checkAndGet returned without throwing.
            showTipsOrSuccessDialog(getString(R.string.Pay_BindFinish), isTips = false, okClick = {
                setResult(Activity.RESULT_OK)
                finish()
            })
        }
    }
}
