/*
 * Lets a user cancel their account after confirming a code sent to the phone number passed in the
 * "phone" intent extra. On create, it asks the server to send a code and saves the returned hash
 * in the hash field. The code entry turns the next button on or off. Pressing next sends the saved
 * hash and the typed code to deleteUser. On success it shows a toast and exits through
 * UserManager. The hash is written only when the sendCode reply arrives, so deleteUser uses
 * whatever value hash holds at click time.
 */
package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.phonecode.FocusPhoneCode
import kotlinx.android.synthetic.main.activity_logout_checkcode.*

class LogOutCheckCodeActivity : BaseActivity() {

    // Stores phone_code_hash from the sendCode reply so the later deleteUser call can send it with
    // the typed code; it stays empty until that reply arrives.
    var hash = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_logout_checkcode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val phone = intent.getStringExtra("phone")

        tvPhone.text = format(R.string.Wd_SendCode, phone)

        //发送验证码
        main{
            val res = iPost.sendCode(phone,"123456").checkAndGet(true)
            dismissLoading()
            // The elvis fallback keeps hash non-null when the reply carries no hash.
            hash = res.phone_code_hash ?: ""
        }

        etCode.setOnCallbackListener(object :FocusPhoneCode.onCallbackListener{
            override fun onCallback() {}
            override fun onTextCallback(isMatching: Boolean) {
                // Next stays clickable only while FocusPhoneCode reports a matching entry, so
                // incomplete codes cannot trigger deletion.
                tvNext.isEnabled = isMatching
            }
        })

        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // This loading indicator is paired with the dismissLoading after deleteUser
                // returns inside the coroutine block.
                showLoading()
                main {
                    iPost.deleteUser(hash,etCode.phoneCode).checkAndGet(true)
                    dismissLoading()
                    // The toast is shown before UserManager exits, while this activity's resources
                    // are still reachable through getString.
                    getString(R.string.Settings_SuccessfulCancellation).showToast()
                    //退出登录
                    UserManager.getInstance().exit()
                }

            }
        })
    }
}
