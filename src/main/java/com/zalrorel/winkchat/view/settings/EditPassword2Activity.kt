/*
 * Second step of the password reset: checks that a phone is bound, requests an SMS code and
 * collects it. onCreate shows loading and calls getAllBind, and every reply arrives in onResponse,
 * keyed by type. If a phone is bound, GET_ALL_BIND triggers forgotPassword1, shows the prompt with
 * the number and starts a 60-second TimeCount on the resend view. FORGOT_PASSWORD1 stores
 * phone_code_hash. When FocusPhoneCode reports a finished code, the hash and the code go to
 * EditPassword3Activity.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.BindThreeBean
import com.zalrorel.winkchat.model.beans.ForgotPhoneCodeBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.module.chat.match.TimeCount
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.openKeyboard
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.phonecode.FocusPhoneCode

import kotlin.ranges.IntRange

class EditPassword2Activity : BaseActivity(), PostRequest.onCallbackListener {
    /**
     * Stays "" until a FORGOT_PASSWORD1 reply carries a hash; if the code callback fires first, ""
     * is passed on.
     */
    var phoneCodeHash = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_password2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = getString(R.string.Withdraw_ResetPassword)
        val tvReSend = findViewById<TextView>(R.id.tvReSend)
        tvReSend.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // report an unexpected null view
                if (v == null) {
                    uploadNullPointerException()
                }
                this@EditPassword2Activity.showLoading()
                // Resend reuses the same request, so its reply takes the FORGOT_PASSWORD1 branch
                // of onResponse.
                PostRequest.forgotPassword1(this@EditPassword2Activity)
            }
        })
        findViewById<FocusPhoneCode>(R.id.etPhoneCode).setOnCallbackListener(object : FocusPhoneCode.onCallbackListener {
            override fun onCallback() {
                startActivity(Intent(this@EditPassword2Activity, EditPassword3Activity::class.java)
                    .putExtra("hash", phoneCodeHash)
                    .putExtra("code", findViewById<FocusPhoneCode>(R.id.etPhoneCode).phoneCode))
            }
        })
        // The keyboard is shown after a 50 ms delay, and any exception from it is ignored so the
        // screen still loads.
        post(50L) {
            try {
                KeyBoardUtil.ShowKeyboard(findViewById<FocusPhoneCode>(R.id.etPhoneCode).et_code1)
            } catch (e: Exception) {

            }
        }
        // Loading stays up until the FORGOT_PASSWORD1 reply or the missing-phone branch dismisses
        // it.
        showLoading()
        PostRequest.getAllBind(this)
    }

    override fun onResponse(type: ResponseType.type?, simpleData: String?, callback: RCallback?) {
        when (type) {
            ResponseType.type.GET_ALL_BIND -> {
                // A null callback or a null result leaves phoneNumber null.
                val phoneNumber = (callback as BaseBean<*>?)
                    ?.result.let { it as BindThreeBean? }?.getphone()
                // A null or empty number shows a toast and stops, so no code is requested.
                if (phoneNumber.isEmpty()) {
                    dismissLoading()
                    showToast(R.string.Error_PhoneUnBind)
                    return
                }
                // Loading is not dismissed here; the FORGOT_PASSWORD1 reply does that.
                PostRequest.forgotPassword1(this)
                val prefix = R.string.Login_PhoneCodeTips.toText()
                val startIndex = prefix.length
                // Span bounds: a 10-character prefix and an 11-character number give IntRange(10,
                // 21).
                val endIndex = startIndex + phoneNumber!!.length

                val spannableText = (prefix + phoneNumber).toColorSpan(
                    IntRange(startIndex, endIndex),
                    resources.getColor(R.color.color_333333)
                )
                findViewById<TextView>(R.id.tvPhone).text = spannableText
                // The countdown runs for 60000 ms in 1000 ms ticks and is bound to tvReSend.
                TimeCount(this, 60000, 1000, findViewById(R.id.tvReSend)).start()
            }
            ResponseType.type.FORGOT_PASSWORD1 -> {
                dismissLoading()
                // The two known error descriptions show a toast and return without storing a hash;
                // any other description, null included, goes on.
                val source = callback as BaseBean<*>?
                when (source?.description) {
                    "SEND_CODE_FLOOD" -> {
                        showToast(R.string.Error_AccessFrequencyTooFast)
                        return
                    }
                    "PHONE_UNBINDED" -> {
                        showToast(R.string.Error_PhoneUnBind)
                        return
                    }
                }
                // A missing or null result stores "".
                phoneCodeHash = source?.result.let { it as ForgotPhoneCodeBean? }?.phone_code_hash
                    ?: ""
                findViewById<TextView>(R.id.tvPhone).setShow(true)
                this.openKeyboard()
            }
            else -> {}
        }
    }

}
