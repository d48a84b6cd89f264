/*
 * Lets the user pick a withdrawal method and hosts a CashFragment built from the amounts in the
 * launching intent. onCreate sends PostRequest.getBindedPays with this activity as listener.
 * onResponse stores the bound methods and preselects the last used one by writing id and channel
 * into the fragment and a label into tvCardType. A choice made in SelectCashModeActivity
 * overwrites the same three values through getResult4Intent, and an empty result resets them.
 * getPays returns the stored methods at once or, before the response arrives, keeps one listener
 * that onResponse calls once.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.BindedPaysBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.CashFragment
import com.zalrorel.winkchat.view.user.WithdrawalRecordActivity

class AllCashActivity : BaseActivity(), PostRequest.onCallbackListener {
    /**
     * Read from the intent, then divided by 100 for the fragment, so 2550 becomes 25.5F.
     */
    private var money: Int = 0
    private var diamonds: Int = 0
    private var min_drawmoney: Int = 0
    override fun getLayoutId(): Int = R.layout.activity_ali_pay_cash
    var fragment: CashFragment? = null

    private var pays: BindedPaysBean? = null
    /**
     * Only one pending listener is held, so a second getPays call before the response replaces the
     * first.
     */
    private var getPaysListener: ((BindedPaysBean?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ivRight = findViewById<ImageView>(R.id.ivRight)
        ivRight.setImageResource(R.mipmap.icon_mingxi)
        ivRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // a click without a view is reported, then handled as usual
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(Intent(this@AllCashActivity, WithdrawalRecordActivity::class.java))
            }

        })

        money = this.intent.getIntExtra("money", 0)
        diamonds = intent.getIntExtra("diamonds", 0)
        min_drawmoney = intent.getIntExtra("min_drawmoney", 0)
        findViewById<TextView>(R.id.tvTitle).text = toText(R.string.Withdraw_ActualWithdrawAmount)
        findViewById<TextView>(R.id.tvCardType).text = getString(R.string.Wallet_SelectCashMode)

        val flSelectCard = findViewById<FrameLayout>(R.id.flSelectCard)
        flSelectCard.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                this@AllCashActivity.jumpForResult2(Intent(this@AllCashActivity, SelectCashModeActivity::class.java), false) { _, data ->
                    if (data == null) {
                        findViewById<TextView>(R.id.tvCardType).text = getString(R.string.Wallet_SelectCashMode)
                        fragment?.id = ""
                        fragment?.channel = ""
                    } else {
                        getResult4Intent(data)
                    }
                }
            }
        })
        // The fragment starts with empty id and channel, which onResponse or getResult4Intent fill
        // in later.
        fragment = CashFragment.create(diamonds, money / 100F, min_drawmoney, "", "")
        supportFragmentManager.beginTransaction().add(com.zalrorel.winkchat.store2.R.id.fl, fragment!!).commit()
        PostRequest.getBindedPays(this)
    }

    internal fun getResult4Intent(intent: Intent?) {
        // The id is read as an Int with default 0 and stored as text, so 7 becomes "7".
        findViewById<TextView>(R.id.tvCardType).text = intent?.getStringExtra("text")
        fragment?.id = intent?.getIntExtra("id", 0).toString()
        fragment?.channel = intent?.getStringExtra("channel").toString()
    }

    override fun onResponse(type: ResponseType.type?, simpleData: String?, callback: RCallback?) {
        when (type) {
            ResponseType.type.GET_BINDED_PAYS -> {//绑定的提现方式

                // A callback that is not a BaseBean leaves pays null, which skips the preselection
                // and hands null to any waiting listener.
                this.pays = (callback as? BaseBean<*>)?.result as BindedPaysBean?

                if (this.pays?.lastUsedChannel != null && this.pays?.lastUsedChannel!!.isNotEmpty() && this.pays?.lastUsedId != null && this.pays?.lastUsedId!!.isNotEmpty()) {//设置默认的提现方式
                    fragment?.id = this.pays?.lastUsedId.toString()
                    fragment?.channel = this.pays?.lastUsedChannel.toString()
                    // Bank cards are searched first, and third-party accounts are tried only when
                    // no card id matches.
                    this.pays?.cards?.find { it?.id.toString() == (this.pays?.lastUsedId ?: -1) }.let {
                        if (it == null) {
                            val find = this.pays?.thirdPays?.find { it?.id.toString() == (this.pays?.lastUsedId ?: -1) }
                            // Only the "alipay" and "payoneer" channels change the label; any
                            // other channel keeps the current text.
                            when (find?.channel) {
                                "alipay" -> {
                                    findViewById<TextView>(R.id.tvCardType).text = toText(R.string.Withdraw_AlipayAccout) + " (${find.account})"
                                }
                                "payoneer" -> {
                                    findViewById<TextView>(R.id.tvCardType).text = toText(R.string.Withdraw_PayoneerAccout) + " (${find.account})"
                                }
                                else -> {
                                }
                            }

                        } else {
                            // A card number of at least four characters shows its last four after
                            // the display name, so "6222021234" adds " (1234)"; a shorter number
                            // is appended whole.
                            findViewById<TextView>(R.id.tvCardType).text = it.display + if (it?.card_no?.length ?: 0 >= 4) {
                                " (" + it.card_no!!.substring((it?.card_no?.length ?: -4) - 4, it?.card_no?.length ?: 0) + ")"
                            } else it.card_no
                        }
                    }
                }
                // The listener runs once, even with null, and is then cleared so later responses
                // do not call it again.
                getPaysListener?.let {
                    it(pays)
                    getPaysListener = null
                }
            }
            else -> {
            }
        }
    }

    /**
     * Answers at once from the cached pays when loaded; otherwise the listener waits for the
     * GET_BINDED_PAYS response in onResponse.
     */
    fun getPays(listener: (BindedPaysBean?) -> Unit) {
        val bindedPays = pays
        if (bindedPays != null) {
            listener.invoke(bindedPays)
        } else {
            this.getPaysListener = listener

        }

    }

}
