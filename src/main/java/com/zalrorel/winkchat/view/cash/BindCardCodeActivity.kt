/*
 * Handles the SMS-code step of binding a bank card: the phone number and card number arrive as
 * intent extras, and a countdown starts on the resend view as soon as the screen opens. Finishing
 * code entry sends the card number, the code and the "86"-prefixed phone through bindCard3, which
 * sets RESULT_OK and closes the screen. Tapping resend calls bindCard2 to request a new code, and
 * a successful request shows a toast and starts a fresh countdown.
 */
package com.zalrorel.winkchat.view.cash

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import kotlinx.coroutines.Job
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.databinding.ActivityBindCardCodeBinding
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.chat.match.TimeCount
import com.zalrorel.winkchat.utils.checkPassword
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.iwidget.phonecode.FocusPhoneCode

class BindCardCodeActivity: BaseBindActivity<ActivityBindCardCodeBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_bind_card_code
    }

    /**
     * Read lazily from the launching intent; it is null when the extra is absent and is passed on
     * unchanged to both requests.
     */
    val phone by lazy { intent.getStringExtra("phone") }
    val cardNo by lazy { intent.getStringExtra("card_no") }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.title).text = toText(R.string.Withdraw_BindBankCard)
        findViewById<TextView>(R.id.tvPhone).text = toText(R.string.Login_PhoneCodeTips)+"+86 "+phone
        post {
            findViewById<ImageView>(R.id.navi_back).setOnClickListener { finish() }
        }

        // 倒计时发送验证码
        val timer = TimeCount(this, 60000L,1000L,findViewById(R.id.tvReSend))
        timer.start()

        findViewById<FocusPhoneCode>(R.id.etPhoneCode).setOnCallbackListener(object :
            FocusPhoneCode.onCallbackListener {
            override fun onCallback() {
                bindCard3(cardNo, findViewById<FocusPhoneCode>(R.id.etPhoneCode).getPhoneCode(),"86"+phone)
            }
        })
        findViewById<TextView>(R.id.tvReSend).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Resend asks for a new code with blank bank code and bank name and reuses the
                // stored wallet token.
                bindCard2(cardNo, "","", C.WALLET_TOKEN, "86"+phone)
            }
        })
    }

    private fun bindCard2(cardNo:String?,
            bankCode:String?,
            bankName:String?,
            walletToken:String?,
            phone:String?): Job = main(this) {
        iPost.bindCard2(cardNo,bankCode,bankName,walletToken,phone).checkAndGet(onError = { errCode, errMsg, t ->
            if (errMsg == "WALLET_TOKEN_INVALID"){
                checkPassword(this){
                    // The number is rebuilt from the activity field because the parameter already
                    // carries the prefix, so "13800000000" becomes "8613800000000" and not
                    // "868613800000000".
                    bindCard2(cardNo, "","",C.WALLET_TOKEN, "86"+this@BindCardCodeActivity.phone)
                }
                true
            }else false
        })
        showToast(R.string.Message_SendSuccess)
        val timer = TimeCount(this@BindCardCodeActivity, 60000L,1000L,findViewById(R.id.tvReSend))
        timer.start()
    }

    private fun bindCard3(cardNo:String?, phoneCode:String?, phone:String?) = main(this) {
        iPost.bindCard3(cardNo, phoneCode, phone).checkAndGet()
        // Reports success to the calling screen before this one closes.
        setResult(RESULT_OK)
        finish()
    }
}
