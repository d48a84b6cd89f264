/*
 * Binds a phone number to the account in two steps: the send-code action requests a verification
 * code for the prefix plus the typed number, and the next action submits that number, the typed
 * code and the hash returned by the first step. onCreate points the layout's presenter at this
 * activity so taps reach onClick, and init looks up the inputs. If no code was requested, codeHash
 * is still empty and is sent that way. After a successful bind, the cached user info gets a new
 * BindAccount holding the number, and the screen closes.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.SettingBindPhoneBinding
import com.zalrorel.winkchat.listener.Presenter
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.BindAccount
import com.zalrorel.winkchat.model.beans.BindPhoneCodeBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.module.chat.match.TimeCount
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.toast.IToast

class SettingBindPhoneActivity : BaseBindActivity<SettingBindPhoneBinding>(), Presenter {

    private var etCode: EditText? = null
    private var etPhoneNumber: EditText? = null
    private var tvSendCode: TextView? = null
    /**
     * Assigned only in the next branch, before the request. Reading it earlier throws. It holds
     * the prefix text followed by the digits, so "+1" and "5550100" give "+15550100".
     */
    lateinit var phoneNum: String
    /**
     * Filled from the send-code response and passed unchanged to bindPhone2. It becomes empty when
     * the response carries no hash.
     */
    var codeHash = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the page and its title bar send clicks to onClick.
        mBinding.presenter = this
        mBinding.msgTitleLayout.presenter = this
        init()
    }

    private fun init() {
        etCode = findViewById(com.zalrorel.winkchat.store2.R.id.etCode)
        etPhoneNumber = findViewById(com.zalrorel.winkchat.store2.R.id.etPhoneNumber)
        tvSendCode = findViewById(R.id.tvSendCode)

        mBinding.msgTitleLayout.title.text = toText(R.string.Bind_Phone)
        mBinding.msgTitleLayout.rightContent.visibility = View.GONE
        // The result callback ignores both of its arguments, so this method does nothing with the
        // chosen country.
        findViewById<View>(R.id.llPhonePrefix).click {
            // open the country picker to choose the phone prefix
            this@SettingBindPhoneActivity.jumpForResult2(
                Intent(this@SettingBindPhoneActivity, SelectCountryActivity::class.java),
                true
            ) { _, _ -> }
        }
        // The keyboard is opened on the phone field here and hidden again in onDestroy.
        KeyBoardUtil.ShowKeyboard(etPhoneNumber)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.zalrorel.winkchat.store2.R.id.navi_back -> {
                finish()
            }
            R.id.bindphone_next -> {
                // Both checks test only for emptiness. The number's format is not validated here.
                if (TextUtils.isEmpty(etPhoneNumber!!.text)) {
                    IToast.show(this, toText(R.string.Error_PhoneNumberEmpty))
                    return
                }
                if (TextUtils.isEmpty(etCode!!.text)) {
                    IToast.show(this, toText(R.string.Login_PhoneCodeTitle))
                    return
                }
                showLoading()
                // Kept so the cached user info can be updated once the bind succeeds.
                phoneNum = "${findViewById<TextView>(R.id.tvPhonePrefix).value}${etPhoneNumber!!.text}"
                main{
                    // The finally block removes the loading indicator even when checkAndGet
                    // throws. A throw skips the cache update, the toast and finish.
                    try {
                        iPost.bindPhone2("${findViewById<TextView>(R.id.tvPhonePrefix).value}${etPhoneNumber!!.text}", etCode!!.value, codeHash).checkAndGet()
                    } finally {
                        dismissLoading()
                    }
                    // With no cached user info, the cache is left alone but the success toast
                    // still shows and the screen still closes.
                    if(UserManager.getInstance().userInfo != null){
                        // Replaces the whole binding object, so any other fields it held are lost.
                        UserManager.getInstance().userInfo.binding = BindAccount()
                        UserManager.getInstance().userInfo.binding.phone = phoneNum
                    }
                    showToast(R.string.Wd_BindCardSuccess)
                    finish()
                }
            }
            R.id.tvSendCode -> {
                val phone = etPhoneNumber!!.text.toString()
                if (TextUtils.isEmpty(phone)) {
                    IToast.show(this, toText(R.string.Error_PhoneNumberEmpty))
                    return
                }
                // The loading indicator is removed in the finally block below whether or not the
                // request fails.
                showLoading()
                main{
                    val bean = try {
                        iPost.bindPhone1("${findViewById<TextView>(R.id.tvPhonePrefix).value}$phone")
                            .checkAndGet<BindPhoneCodeBean>()
                    } finally {
                        dismissLoading()
                    }
                    codeHash = bean.phone_code_hash ?: ""
                    // The toast and the countdown on tvSendCode run only after the code request
                    // succeeded.
                    IToast.show(
                        this@SettingBindPhoneActivity,
                        format(R.string.Wd_SendCode, etPhoneNumber?.value)
                    )
                    // 60 s countdown, ticking every second
                    TimeCount(this@SettingBindPhoneActivity, 60000L, 1000L, tvSendCode).start()
                }

            }
        }
    }

    override fun onDestroy() {
        // The keyboard is hidden before the base class tears the screen down.
        KeyBoardUtil.HideKeyboard(etPhoneNumber)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_bind_phone
    }

}
