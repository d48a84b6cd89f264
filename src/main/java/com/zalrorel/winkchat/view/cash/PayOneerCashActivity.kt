/*
 * Starts a Payoneer withdrawal from the channel list and diamond amount passed in the launching
 * Intent. If the channel list is empty it shows an error toast and closes at once. Otherwise it
 * shows the first channel's account, and tapping the card area opens UnBindPayOneerActivity for
 * that channel, closing this screen when a result comes back.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.os.Bundle
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.ThreePaysBean
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.CashFragment
import kotlinx.android.synthetic.main.activity_ali_pay_cash.*

class PayOneerCashActivity : BaseActivity() {
    var fragment: CashFragment? = null
    val diamonds by lazy {
        // Diamond amount read from the "num" extra; text that is not an integer gives 0.
        intent.getStringExtra("num").toIntOrNull() ?: 0
    }
    val list by lazy {

        // A missing "list" extra gives an empty list, which onCreate treats as a channel error.
        intent.getSerializableExtra("list") as ArrayList<ThreePaysBean>? ?: arrayListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning right after finish stops the code below from reading list[0] on an empty list.
        if (list.size == 0) {
            getString(R.string.Withdraw_ChannelError).showToast()
            finish()
            return
        }
        val bean = list[0]
        tvTitle.text = R.string.Withdraw_ActualWithdrawAmount.toText()
        tvCardType.text = R.string.Withdraw_PayoneerAccout.toText()+"      "+bean.account

        flSelectCard.click {
            // Passes the shown channel as "bean"; the result callback ignores both values it
            // receives and always finishes this screen.
            jumpForResult2(
                Intent(this, UnBindPayOneerActivity::class.java).apply {
                    this.putExtra("bean", bean)
                }, true
            ) { _, _ -> finish() }
        }
    }

    override fun getLayoutId() = R.layout.activity_ali_pay_cash
}
