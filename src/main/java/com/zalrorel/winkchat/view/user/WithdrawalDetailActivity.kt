/*
 * Displays the details of one withdrawal record, received as a serializable "data" extra. Amounts
 * are kept in hundredths and divided by 100 for display. Timestamps are in seconds and scaled to
 * milliseconds before formatting. The destination label is computed once and reused for the type
 * row. The status text and the visibility of two sections are both derived from the record's
 * transfer and status codes.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.WithdrawalRecordBean
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.record_detail.*
import java.text.SimpleDateFormat
import java.util.Date

class WithdrawalDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.text = getString(R.string.Withdraw_Detail)
        val bean: WithdrawalRecordBean =
            intent.getSerializableExtra("data") as WithdrawalRecordBean
        // Wallet channels go through WithdrawalRecordActivity.formatAccount. For a card, only the
        // last four characters are shown: "6222001234" gives "1234". Card accounts of four
        // characters or fewer are shown whole, and unknown channels produce empty text.
        tv.text = when (bean.channel) {
            "wechat" -> getString(
                R.string.Withdraw_ToWeChat,
                WithdrawalRecordActivity.formatAccount(bean.account)
            )
            "alipay" -> getString(
                R.string.Withdraw_ToAlipay,
                WithdrawalRecordActivity.formatAccount(bean.account)
            )
            "payoneer" -> getString(
                R.string.Withdraw_ToWeChat,
                WithdrawalRecordActivity.formatAccount(bean.account)
            )
            "card" -> getString(
                R.string.Withdraw_ToCard,
                if ((bean.account ?: "").length > 4) bean.account.substring(
                    bean.account.length - 4,
                    bean.account.length
                ) else bean.account
            )
            else -> ""
        }
        // Float division turns money 12345 into "123.45" followed by the currency code.
        tv_money.text = "${bean.money / 100f} ${bean.currency}"
        tv_dem.text = "(${bean.diamond}${toText(R.string.Common_Diamond)})"
        tv_num.text = bean.trade_no
        tv_money1.text = "${bean.money / 100f} ${bean.currency}"
        tv_money2.text = "${bean.fee / 100f} ${bean.currency}"

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // Multiplying by a Long gives epoch milliseconds without Int overflow: 1700000000 seconds
        // becomes 1700000000000.
        tv_time.text = sdf.format(Date(bean.time * 1000L))
        tv_time1.text = sdf.format(Date(bean.updated_at * 1000L))
        tv_type.text = tv.text
        tv_failed.text = bean.reason
        // Transfer codes are checked before status, so transfer 1 shows the arrived text even when
        // status is 2.
        tv_status.text = when {
            bean.transfer == 1 -> getString(R.string.Wd_daoz)
            bean.transfer == 2 -> getString(R.string.Withdraw_InTheTransfer)
            bean.status == 0 -> getString(R.string.Wd_BkStateChecking)
            bean.status == 2 -> getString(R.string.Diamond_TLFaild)
            else -> ""
        }
        // The two sections are shown independently: ll only for transfer 1, and ll1 only for
        // status 2.
        ll.visibility = if (bean.transfer == 1) View.VISIBLE else View.GONE
        ll1.visibility = if (bean.status == 2) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.record_detail
    }
}
