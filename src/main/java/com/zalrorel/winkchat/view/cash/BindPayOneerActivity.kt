/*
 * Binds a Payoneer account for withdrawals, reusing the Alipay binding layout with Payoneer
 * wording. A click on the next button checks that the account field is filled, that it matches the
 * confirmation field, and that the third field is not empty, then shows a loading indicator and
 * calls bind3Pays2. That method posts the values together with C.WALLET_TOKEN, hides the loading
 * indicator in a finally block, and then shows a dialog whose OK button sets RESULT_OK and closes
 * the screen. A WALLET_TOKEN_INVALID error goes through checkPassword, which re-runs the binding
 * with the fields' current values.
 */
package com.zalrorel.winkchat.view.cash

import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.checkPassword
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showTipsOrSuccessDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_bind_alipay.*

class BindPayOneerActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_bind_alipay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        tvTitle.text = toText(R.string.Withdraw_BindPayoneer)
        etUserName.hint = toText(R.string.Withdraw_PayoneeAccount3)
        etName.hint = toText(R.string.Withdraw_PayoneeAccount2)


        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    // A null view is only reported, and validation still goes on.
                    uploadNullPointerException()
                }
                val index = etUserName.value
                if (index.isEmpty()) {
                    showToast(R.string.Withdraw_PayoneeAccount3)
                } else if (index != etName.value) {
                    showToast(getString(R.string.Withdraw_UsernameNotEquals))
                    return
                } else if (etIdCard.value.isEmpty()) {
                    showToast(R.string.Wd_ApaRealname)
                    return
                } else {
                    //绑定Payoneer
                    showLoading()
                    bind3Pays2(index, "payoneer", etIdCard.value)
                }
            }
        })

    }


    internal fun bind3Pays2(
        username: String,
        platform: String,
        email: String
    ) {
        main {
            try {
                val codeCall = iPost.bind3Pays2(
                    username,
                    C.WALLET_TOKEN,
                    platform,
                    email
                )

                // The lambda returns true only for WALLET_TOKEN_INVALID, after starting
                // checkPassword, and returns false for any other error.
                codeCall.checkAndGet(onError = { httpCode, errMsg, throwable ->
                    if (errMsg == "WALLET_TOKEN_INVALID") {
                        // "金钱密码"过期了
                        checkPassword(this) {

                            showLoading()
                            // The retry reads the fields again when the callback runs instead of
                            // reusing this call's arguments, so any edits made in the meantime are
                            // sent.
                            bind3Pays2(
                                etUserName.value,
                                "payoneer",
                                etIdCard.value
                            )
                        }

                        true
                    } else {


                        false
                    }
                })
            } finally {
                // The finally block hides the loading indicator whether the request returns or
                // throws.
                dismissLoading()
            }


            showTipsOrSuccessDialog(
                getString(R.string.Pay_BindFinish),
                isTips = false,
                okClick = {
                    setResult(RESULT_OK)
                    finish()
                }
            )
        }

    }
}
