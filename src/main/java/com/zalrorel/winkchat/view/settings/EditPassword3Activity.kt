/*
 * Collects a six-digit password twice, then sends it with the hash and code from the intent as the
 * final forgot-password request. A hidden field takes the input, and six dot views mirror its
 * length. Reaching six characters calls next, which uses bu to store the first entry or compare
 * the second one against it. If they match, it shows loading and posts. onResponse hides loading,
 * shows a toast for three known error descriptions, and otherwise reports success and closes all
 * three password steps through AppManager.
 */
package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setValue
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_password3.*

/**
 * 修改/设置 6位数字密码 第三步
 */
class EditPassword3Activity : BaseActivity(), PostRequest.onCallbackListener {

    /**
     * 由上一页面传入的Hash
     */
    val hash by lazy { intent.getStringExtra("hash") }
    // Read lazily from the intent extra "code" and passed as the second argument to
    // forgotPassword2.
    val code by lazy { intent.getStringExtra("code") }
    // 1 while waiting for the first entry, 2 while waiting for the confirmation; next flips it on
    // each full entry.
    var bu = 1
    // Holds the first entry between the two passes; this value is what gets sent once the
    // confirmation matches.
    var shangyicidepassword = "";

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_password3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.text = getString(R.string.Withdraw_ResetPassword)
        val tvs = arrayOf(mtv1, mtv2, mtv3, mtv4, mtv5, mtv6)

        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = s.toString()
                val len = value.length
                (0..5).forEach {
                    if (it < len) {
                        tvs[it].text = "●"
                    } else {
                        tvs[it].text = ""
                    }
                }
                when (len) {
                    // Only a length of exactly six moves the flow on.
                    6 -> next()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Opens the keyboard on the hidden field after a 50 ms delay instead of directly in
        // onCreate.
        post(50L) { KeyBoardUtil.ShowKeyboard(et_pwd) }
    }

    private fun next() {
        when (bu) {
            1 -> {
                bu = 2
                shangyicidepassword = et_pwd.getValue()
                tvMessage.text = toText(R.string.Wd_SetPasswordAgain)
                et_pwd.setValue("")
            }
            2 -> {
                // Reset before the comparison, so after either a mismatch or a send the next full
                // entry counts as a first entry again.
                bu = 1
                tvMessage.text = toText(R.string.Wd_SetPassword)
                if (shangyicidepassword.equals(et_pwd.getValue()) == false) {
                    showToast(
                        getString(R.string.Teenager_EnterAgain)
                    )
                    return;
                }

                showLoading()
                // The reply arrives in onResponse with type FORGOT_PASSWORD2.
                PostRequest.forgotPassword2(
                    hash,
                    code,
                    shangyicidepassword,
                    this
                )
                et_pwd.setValue("")
            }
        }
    }

    override fun onResponse(type: ResponseType.type?, simpleData: String?, callback: RCallback?) {
        when (type) {
            ResponseType.type.FORGOT_PASSWORD2 -> {
                dismissLoading()
                // A description other than these three, including a null callback, falls through
                // to the success path.
                when ((callback as BaseBean<*>?)?.description) {
                    "VERIFICATION_CODE_INVALID" -> {
                        showToast(getString(R.string.Error_PhoneCodeInvalid))
                        return
                    }

                    "PASSWORD_FORMAT_INVALID" -> {
                        showToast(getString(R.string.Error_PasswordFormatInvalid))
                        return
                    }

                    "PHONE_UNBINDED" -> {
                        showToast(R.string.Error_PhoneUnBind)
                        return
                    }
                }

                showToast(R.string.Wd_SetPasswordSuccess)
                AppManager.getAppManager().finishActivity(EditPassword3Activity::class.java)
                AppManager.getAppManager().finishActivity(EditPassword2Activity::class.java)
                AppManager.getAppManager().finishActivity(EditPassword1Activity::class.java)
            }
            else -> {}
        }
    }
}
