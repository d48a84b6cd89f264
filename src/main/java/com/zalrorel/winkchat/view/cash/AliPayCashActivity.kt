/*
 * Shows the withdrawal screen for the first Alipay account in the "list" extra, and closes at once
 * with a toast when that list is empty or missing. Both intent extras are read lazily on first
 * access, so nothing is parsed until onCreate needs it. Tapping the account row opens
 * UnBindAliPayActivity with that account, and the screen finishes from that call's result
 * callback.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.ThreePaysBean
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.CashFragment

class AliPayCashActivity : BaseActivity() {

    /**
     * A missing extra becomes an empty list, so the size check in onCreate, rather than a null
     * check, decides whether the screen can continue.
     */
    val list: ArrayList<ThreePaysBean> by lazy {
        intent.getSerializableExtra("list") as ArrayList<ThreePaysBean>? ?: ArrayList<ThreePaysBean>()
    }
    val diamonds: Int by lazy {
        // The "num" extra must be present, because the !! throws otherwise; text that is not an
        // integer, such as "12.5", yields 0, while "120" yields 120.
        intent.getStringExtra("num")!!.toIntOrNull() ?: 0
    }
    var fragment: CashFragment? = null

    override fun getLayoutId(): Int = R.layout.activity_ali_pay_cash


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (list.size == 0) {
            showToast(getString(R.string.Withdraw_BindAlipayFirst))
            // The return is needed because finish only schedules closing, and list[0] below would
            // throw on an empty list.
            finish()
            return
        }
        val bean: ThreePaysBean = list[0]

        findViewById<TextView>(R.id.tvTitle).text = toText(R.string.Withdraw_ActualWithdrawAmount)

        findViewById<TextView>(R.id.tvCardType).text = toText(R.string.Withdraw_AlipayAccout) + "      " + bean.account
        val flSelectCard = findViewById<FrameLayout>(R.id.flSelectCard)

        flSelectCard.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // a click without a view is reported, then handled as usual
                if (v == null) {
                    uploadNullPointerException()
                }
                // The callback ignores both of its arguments and closes this screen, so the user
                // goes back past it.
                this@AliPayCashActivity.jumpForResult2(Intent(this@AliPayCashActivity, UnBindAliPayActivity::class.java)
                    .putExtra("bean", bean), true) { _, _ ->
                    finish()
                }
            }
        })
    }
}
