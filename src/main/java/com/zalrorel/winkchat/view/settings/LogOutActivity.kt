/*
 * Shows the account-closing notes and a button whose label counts down from 10 seconds, enabling
 * it at zero. A click shows loading and reads the bound accounts through iPost inside main.
 * Loading is hidden once that read returns. The screen then opens LogOutCheckCodeActivity with the
 * bound phone, or shows a toast when no phone is bound.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BindThreeBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_log_out.*

/**
 * 注销
 */
class LogOutActivity : BaseActivity() {

    // Seconds left in the countdown; each handler message lowers it by one.
    var time = 10;

    // 每秒倒计时一次，结束后启用下一步按钮
    val handler: Handler by lazy {
        // Trace: the label starts at (10s); the first message sets time to 9, shows (9s) and
        // re-posts itself. The tenth message brings time to 0, which shows the plain title and
        // enables the button, and stops re-posting.
        Handler(Handler.Callback {
            time--
            if (time <= 0) {
                tvNext.text = toText(R.string.LogOff_Title)
                tvNext.isEnabled = true;
            } else {
                tvNext.text = "${toText(R.string.LogOff_Title)}(${time}s)"
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            true
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_log_out
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.text = getString(R.string.LogOff_Title)
        tvContent.text =
            toText(R.string.LogOff_Tip1) + "\n" +
                    "\n" + toText(R.string.LogOff_Tip2) + "\n" +
                    "\n" + toText(R.string.LogOff_Tip3) + "\n" +
                    "\n" + toText(R.string.LogOff_Tip4) + "\n" +
                    "\n" + getString(R.string.LogOff_Tip5, toText(R.string.Diamond_Title), toText(R.string.Diamond_Title)) + "\n" +
                    "\n" + format(R.string.LogOff_Tip6, toText(R.string.Diamond_Title)) + "\n"
        // Shows the full 10 seconds before the first tick, which arrives one second later.
        tvNext.text = "${toText(R.string.LogOff_Title)}(${time}s)"
        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                showLoading()
                this@LogOutActivity.main {
                    var phone: String? = null
                    // The finally block hides loading even when the request or checkAndGet throws,
                    // in which case the phone check below is never reached.
                    try {
                        val res = iPost.allBind
                        phone = checkAndGet<BindThreeBean>(res).getphone()
                    } finally {
                        dismissLoading()
                    }

                    // isEmpty is called on the nullable phone; only a phone that passes it is
                    // handed on as the "phone" extra.
                    if (phone.isEmpty()) {
                        showToast(R.string.Error_PhoneUnBind)
                        return@main
                    }
                    startActivity(
                        Intent(
                            this@LogOutActivity,
                            LogOutCheckCodeActivity::class.java
                        ).apply {
                            putExtra("phone", phone)
                        })
                }
            }
        })
        // Starts the countdown; each later tick is scheduled by the handler callback itself.
        handler.sendEmptyMessageDelayed(0, 1000);
    }
}
