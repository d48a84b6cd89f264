/*
 * Lets the user pick a saved bank card for cashing out and return its bank, id and number to the
 * caller, or unbind one of those cards. onCreate wires the empty-state row and the list, then
 * getCardsData fetches the cards into the shared list and refreshes the adapter. Tapping a row
 * ends the screen with that card's extras. The unbind button opens a confirm dialog whose OK calls
 * unBindCard, which reloads the cards once the server reports success.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.CardBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.activity_select_cash_type.*
import kotlinx.android.synthetic.main.item_select_cash_type.*

class SelectCashTypeActivity : BaseActivity() {

    // Filled in place by getCardsData, and the row handlers index into it by the clicked position.
    var list: MutableList<CardBean> = mutableListOf()

    // Passed through unchanged to AddBankCardActivity, and null when the launching intent carries
    // no such extra.
    private val bindText: String? by lazyNONE { intent.getStringExtra("bindText") }

    override fun getLayoutId(): Int = R.layout.activity_select_cash_type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Diamond_SelectWay)
        // This row is reachable when no cards exist. A card added there ends this screen with
        // RESULT_OK and no KEY_BANK_* extras, unlike a row pick.
        llNoItemLayout.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                jumpForResult2(
                    Intent(this@SelectCashTypeActivity, AddBankCardActivity::class.java).apply {
                        putExtra("bindText", bindText)
                    },
                    true
                ) { _, _ ->
                    setResult(RESULT_OK)
                    finish()
                }
            }
        })

        rvCards.layoutManager = LinearLayoutManager(this)
        rvCards.adapter = SelectCashModeAdapter(list)
        // First load, so the list stays empty until the request returns.
        getCardsData()
    }

    private fun getCardsData() {
        showLoading()
        main {
            val cards = iPost.rxGetCards().checkAndGet()
            // Cleared and refilled rather than reassigned, so the object handed to the adapter in
            // onCreate is the one that changes.
            list.clear()
            list.addAll(cards)
            // An empty result shows the add-card row in place of the list.
            llNoItemLayout.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            rvCards.adapter?.notifyDataSetChanged()
            dismissLoading()
        }
    }

    inner class SelectCashModeAdapter(list: MutableList<CardBean>) :
        BaseAdapterOneType<CardBean>(list, R.layout.item_select_cash_type) {
        /**
         * Runs for each bound row: it sets the bank name and card number and attaches the pick and
         * unbind handlers.
         */
        override fun setData(v: ViewFind, b: CardBean, i: Int, h: BaseLtViewHolder) {
                v.tvBankName.text = b.bank
                v.tvBankCardId.text = b.card_no
                setViewClick(h) { index ->
                    val bean0 = list[index]
                    val intent = Intent().apply {
                        putExtra(KEY_BANK_NAME, bean0.bank)
                        putExtra(KEY_BANK_ID, bean0.id)
                        putExtra(KEY_BANK_NO, bean0.card_no)
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }


                // A fresh holder for each bind. The dialog's button listeners read it through the
                // closure, which works because they can only fire after showCenterDialog has
                // returned and been assigned here.
                var dialog: Dialog? = null
                setViewClick(h, v.tvUnBind) { index ->
                    dialog = DialogUtil.showCenterDialog(
                        this@SelectCashTypeActivity,
                        R.layout.dialog_confirm_bankcard,
                        InitView {
                            it.findViewById<TextView>(R.id.tvTitle).text =
                                getString(R.string.Diamond_UnBindIDTitle)
                            it.findViewById<TextView>(R.id.tvContent).text =
                                getString(R.string.Diamond_UnBindIDDes)
                            it.findViewById<TextView>(R.id.tvCancel).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                override fun onPreventClick(v: View?) {
                                    if (v == null) uploadNullPointerException()
                                    dialog?.dismiss()
                                }
                            })
                            it.findViewById<TextView>(R.id.tvOk).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                                override fun onPreventClick(v: View?) {
                                    if (v == null) uploadNullPointerException()
                                    dialog?.dismiss()
                                    // The card number is read at confirm time through the captured
                                    // index.
                                    unBindCard(list[index].card_no)
                                }
                            })
                        }
                    )
                    dialog?.show()
                }
            }

        /**
         * 解绑银行卡
         */
        private fun unBindCard(cardNo: String) {
            showLoading()
            main {
                val b = iPost.unBindBankCard(cardNo).checkAndGet()
                // The result is compared with true, so a null or false answer leaves the list
                // untouched and only the loading indicator is dismissed.
                if (b == true) {
                    getCardsData()
                }
                dismissLoading()
            }
        }
    }
}
