/*
 * Displays a bound payment account passed in the "bean" extra and unbinds it when tvNext is
 * tapped. The click shows a loading indicator and calls unBindAliPay, which posts the account id
 * with C.WALLET_TOKEN inside main and hides the indicator in a finally block. It then shows a
 * success toast, sets RESULT_OK and finishes. A WALLET_TOKEN_INVALID response starts a password
 * check whose callback repeats the unbind.
 */
package com.zalrorel.winkchat.view.cash

import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.beans.BindedPaysBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.checkPassword
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_un_bind_alipay.*

class UnBindAliPayActivity : BaseActivity() {
    // The safe cast gives null when the extra is missing or of another type; bean?.id.toString()
    // then sends the string "null" and the label shows "null".
    val bean by lazy { intent.getSerializableExtra("bean") as? BindedPaysBean.ThirdPaysBean }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.text = toText(R.string.Withdraw_ActualWithdrawAmount)
        tvCardType.text = getString(R.string.Withdraw_AlipayAccout) + "      " + bean?.account
        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                showLoading()
                unBindAliPay(bean?.id.toString())
            }
        })
    }

    private fun unBindAliPay(id: String) {
        main {
            try {
                val callback = iPost.unBindAliPay(id, C.WALLET_TOKEN)
                // The lambda returns true only for WALLET_TOKEN_INVALID, after starting the
                // password prompt; any other description returns false.
                callback.checkAndGet { _, description, _ ->
                    if (description == "WALLET_TOKEN_INVALID") {
                        // Ask for the wallet password again, then retry the unbind
                        checkPassword(this@main) {
                            // The indicator is shown again here because each unBindAliPay call
                            // hides it in its own finally block.
                            showLoading()
                            unBindAliPay(bean?.id.toString())
                        }
                        true
                    } else {
                        false
                    }
                }
            } finally {
                dismissLoading()
            }
            // Reached only if nothing thrown inside the try block escapes it.
            showToast(R.string.Wd_BindOutSuccess)
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_un_bind_alipay
    }
}
