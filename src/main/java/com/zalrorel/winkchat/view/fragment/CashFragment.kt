/*
 * Withdrawal screen that reads the balance and minimum from its arguments, takes an amount typed
 * by the user and submits it to the server. Each accepted edit stamps startTime and posts a
 * message one second later; the handler ignores stale stamps, so the fee and net-amount query runs
 * only for the latest input. The Next button checks, in order, that a phone is bound, that the
 * amount reaches the minimum and that channel and id are set. Only then does it ask for the
 * password and send the amount in hundredths. The phone-bound flag is refreshed from the server in
 * every onResume.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.checkPassword
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showTipsOrSuccessDialog
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.settings.QiPaHtmlActivity
import com.zalrorel.winkchat.view.settings.SettingBindPhoneActivity
import kotlinx.android.synthetic.main.fragment_cash.*

class CashFragment : NewBaseFragment() {

    var totalDiamonds: Int = 0
    var totalMoney: Float = 0f
    // Parsed value of the input field in whole currency units; it is multiplied by 100 before each
    // request.
    var curMoney: Float = 0f
    var webIsLoad: Boolean = false
    // Held in hundredths: Next divides it by 100, so 500 means a minimum of 5.0.
    var minDrawmoney: Int = 0
    // Time of the latest accepted edit; it tags the delayed handler messages so that older ones
    // can be told apart.
    var startTime = 0L
    var isBindPhone:Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_cash
    }

    companion object {
        @JvmStatic
        fun create(diamonds: Int, money: Float, min_drawmoney: Int, id: String, channel: String): CashFragment {
            val fragment = CashFragment()
            val bundle = Bundle()
            bundle.putInt("diamonds", diamonds)
            bundle.putFloat("money", money)
            bundle.putInt("min_drawmoney", min_drawmoney)
            bundle.putString("channel", channel)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        totalDiamonds = arguments?.getInt("diamonds", 0) ?: 0

        minDrawmoney = arguments?.getInt("min_drawmoney", 0) ?: 0
        totalMoney = arguments?.getFloat("money") ?: 0f
        channel = arguments?.getString("channel", "") ?: ""
        // With money 12.5 and 300 diamonds, the label reads prefix, "12.5", unit, then "（300 " and
        // the diamond word followed by "）".
        this.tvAvailableMoney.text = getString(R.string.Withdraw_AvailableMoney) + "$totalMoney" + toText(R.string.Withdraw_MoneyUnit) + "（$totalDiamonds " + toText(R.string.Common_Diamond) + "）"
        ivClear.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                etMoney.setText("")
            }
        })
        tvGetAllMoney.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Setting the text runs afterTextChanged, which parses curMoney and schedules the
                // fee query.
                etMoney.setText("${totalMoney}")
            }
        })
        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The flag stays false until the onResume request completes, so an early tap shows
                // the bind-phone dialog.
                if(!isBindPhone){
                    activity?.showIosDialog(getString(R.string.Withdraw_BindPhone),
                        getString(R.string.Withdraw_BindPhone_Cash),
                        getString(R.string.Wd_GotoBanding)){
                        activity!!.run {
                            startActivity(Intent(this, SettingBindPhoneActivity::class.java))
                        }
                    }
                    return
                }
                // With minDrawmoney 500, an amount of 4.99 returns here without any message.
                if (curMoney < minDrawmoney / 100f) {
                    return
                }

                if (channel.isEmpty() || id.isEmpty()){
                    activity?.showIosDialog(toText(R.string.Wallet_SelectCashMode),"",getString(R.string.Common_Know),false){}
                    return
                }
                // Falls back to the app's current activity; the cast throws if that activity is
                // not a BaseActivity.
                val baseActivity = activity as? BaseActivity ?: AppManager.getAppManager().currentActivity() as BaseActivity
                baseActivity.checkPassword(this@CashFragment) {
                    activity?.showLoading()
                    this@CashFragment.main {
                        try {
                            // Sends the amount as an integer in hundredths, for example 20.5
                            // becomes 2050; toInt drops any remaining fraction.
                            checkAndGet(iPost.cashOut(channel, id, (curMoney * 100).toInt(), tax))
                            activity?.showTipsOrSuccessDialog(toText(R.string.Withdraw_BankChecking))
                            {
                                activity?.finish()
                            }
                        } finally {
                            // The finally block hides the loading indicator even when checkAndGet
                            // throws.
                            dismissLoading()
                        }
                    }
                    activity?.actionEvent2("my_withdraw_deposit")
                }
            }
        })

        etMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val money = s?.toString()
                tvFeeAmount.text = ""
                tvGetMoneyAmount.text = ""
                ivClear.visibility = if (money == null || money.isEmpty()) View.VISIBLE else View.GONE
                if (money != null && money.isNotEmpty()) {
                    // Text that isn't a number, such as a lone ".", counts as zero.
                    this@CashFragment.curMoney = money.toFloatOrNull() ?: 0f
                    // An amount over the balance is replaced with the balance, for example 80 with
                    // 50.0 available becomes "50.0". This re-enters afterTextChanged with the
                    // capped value.
                    if (this@CashFragment.curMoney > totalMoney) {
                        etMoney.setText("$totalMoney")
                    } else {
                        tvNext.isEnabled = true
                        // Each accepted edit posts a new delayed message; any earlier message
                        // still pending carries an older stamp and is skipped by the handler.
                        startTime = System.currentTimeMillis()
                        val msg = Message.obtain()
                        msg.obj = startTime
                        handler.sendMessageDelayed(msg, 1000)
                        // Keeps the cursor at the end after the text is rewritten.
                        etMoney.setSelection(money.length)
                    }

                } else {
                    // An empty field resets the amount to zero but leaves tvNext in whatever
                    // enabled state it had before.
                    this@CashFragment.curMoney = 0f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        ll.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                activity!!.run {
                    // Opens the withdrawal-rules page, passing a relative URL path and a title.
                    startActivity(Intent(this, QiPaHtmlActivity::class.java).putExtra(QiPaHtmlActivity.TITLE,
                        toText(R.string.Balance_WithdrawRules)).putExtra(QiPaHtmlActivity.URL, "v1/web/withdrawTax"))
                }
            }
        })
        // Opens the keyboard after a 100 ms delay so the input field can take focus.
        post(100) {
            KeyBoardUtil.openKeybord(this@CashFragment.etMoney, activity)
        }
    }

    var makeText: Toast? = null

    // Only the message carrying the latest input time triggers the fee query
    val handler = Handler(Handler.Callback {
        // Messages without a Long payload are consumed without any work.
        if (it.obj !is Long){
            return@Callback true
        }
        if (it.obj as Long == startTime) {
            main {
                // Queries with the amount current when the message fires, in hundredths, and an
                // empty second argument.
                val tax = checkAndGet(iPost.taxDeduction(channel, "", (curMoney * 100).toInt()))
                if ((tax.fee ?: "").isNotEmpty()) {
                    val length = tax.fee?.length ?: 0
                    // Inserts a decimal point two digits from the end of the hundredths string:
                    // "1234" becomes "12.34", "56" becomes "0.56" and "7" becomes "0.07".
                    this@CashFragment.tvFeeAmount.text =
                        if (length >= 3) tax.fee?.substring(0, length - 2) + "." + tax.fee?.substring(length - 2, length) else if (length == 2) "0." + tax.fee else "0.0" + tax.fee
                }
                if ((tax.real_money ?: "").isNotEmpty()) {
                    val length = tax.real_money?.length ?: 0
                    // Formats real_money with the same hundredths-to-decimal rule as the fee.
                    this@CashFragment.tvGetMoneyAmount.text =
                        if (length >= 3) tax.real_money?.substring(0, length - 2) + "." + tax.real_money?.substring(length - 2, length) else if (length == 2) "0." + tax.real_money else "0.0" + tax.real_money
                }
            }
        }
        return@Callback true
    })

    override fun onResume() {
        super.onResume()
        main {
            // The flag is true only when the bind query returns a non-empty phone.
            isBindPhone = !checkAndGet(iPost.allBind).getphone().isEmpty()
        }
    }

    // Next requires both id and channel to be non-empty; otherwise it shows the select-cash-mode
    // dialog.
    var id: String = ""
    // Passed unchanged to cashOut alongside the amount.
    var tax:String = ""
    var channel: String = ""
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
