/*
 * Shows the user's bound withdrawal methods and lets them pick one to return to the caller, bind a
 * new one, or unbind one in an edit mode. Bound methods come from PostRequest.getBindedPays. Its
 * response reaches onResponse and is passed to the callback that initPays builds; the same kind of
 * callback is also handed to an AllCashActivity found through AppManager. initPays resets edit
 * mode and fills the Alipay row, plus either a Payoneer row on the google channel or a bank card
 * list otherwise. The isEdit flag is shared by the right button, the row click handlers and the
 * card adapter, and picking a method finishes with RESULT_OK and text, id and channel extras.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.BindedPaysBean
import com.zalrorel.winkchat.model.beans.RCallback
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.retrofit.ResponseType
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.checkPassword
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getValue
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadBank
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class SelectCashModeActivity : BaseActivity(), PostRequest.onCallbackListener {

    /**
     * True while the right button is in manage mode; row selection then does nothing and unbind
     * controls are shown.
     */
    var isEdit = false
    /**
     * Set by the GET_ORDER_INFO_BY_ALI_PAY response; onBackPressed then reports RESULT_CANCELED.
     */
    var isUnBind = false
    override fun getLayoutId(): Int = R.layout.activity_select_cash_mode
    /**
     * Latest bound-pays data from the initPays callback, used to look up the Alipay or Payoneer id
     * when unbinding.
     */
    var bean: BindedPaysBean? = null
    /**
     * Id of the card last sent for deletion, kept so DELETE_CARD can resend it after a
     * wallet-token password retry.
     */
    var deleteId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Withdraw_ActualWithdrawAmount)
        findViewById<TextView>(R.id.tvRight).text = getString(R.string.Wd_mananger)
        findViewById<TextView>(R.id.tvRight).textSize = 13f
        findViewById<TextView>(R.id.tvRight)?.setShow(false)
        // Toggles edit mode. The label is chosen from isEdit before it flips at the end, so
        // entering edit mode shows Done and leaving it shows the manage text.
        findViewById<TextView>(R.id.tvRight).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                findViewById<TextView>(R.id.tvRight).text = getString(if (isEdit) R.string.Wd_mananger else R.string.Common_Done)
                // A row whose label is still the bind prompt has nothing to unbind, so its arrow
                // stays. Otherwise entering edit mode swaps the arrow for the unbind text, and
                // leaving swaps it back.
                if (findViewById<TextView>(R.id.tvAliType).text != R.string.Withdraw_BindAlipay.toText()) {
                    if (isEdit) {
                        findViewById<TextView>(R.id.tvUnBindAli).setShow(false)
                        findViewById<ImageView>(R.id.ivUnBindAli).setShow(true)
                    } else {
                        findViewById<TextView>(R.id.tvUnBindAli).setShow(true)
                        findViewById<ImageView>(R.id.ivUnBindAli).setShow(false)
                    }
                }
                if (UpdateUtil.getChannel() == "google") {
                    if (findViewById<TextView>(R.id.tvCardType).text != R.string.Withdraw_BindPayoneer.toText()) {
                        if (isEdit) {
                            findViewById<TextView>(R.id.tvUnBindPayoneer).setShow(false)
                            findViewById<ImageView>(R.id.ivUnBindPayOneer).setShow(true)
                        } else {
                            findViewById<TextView>(R.id.tvUnBindPayoneer).setShow(true)
                            findViewById<ImageView>(R.id.ivUnBindPayOneer).setShow(false)
                        }
                    }
                } else {
                    // Here isEdit still holds the old value, so the bind-card row hides when
                    // entering edit mode and shows when leaving. The adapter rebinds on the next
                    // layout pass, after isEdit flips, so each tvUnBind follows the new mode.
                    findViewById<FrameLayout>(R.id.flSelectCard).setShow(isEdit)
                    findViewById<RecyclerView>(R.id.rvCards).adapter?.notifyDataSetChanged()
                }
                isEdit = !isEdit
            }
        })
        findViewById<TextView>(R.id.tvUnBindAli).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Confirms, asks for the wallet password, then sends the unbind request for the
                // alipay entry in bean; the reply is handled in onResponse.
                showIosDialog(getString(R.string.Withdraw_AreYouUnbind).format(findViewById<TextView>(R.id.tvAliType).getValue()), "", R.string.Common_Sure.toText()) {
                    checkPassword(null) {
                        showLoading()
                        PostRequest.unBindAliPay(bean?.thirdPays?.firstOrNull { it.channel == "alipay" }?.id.toString(), this@SelectCashModeActivity)
                    }
                }
            }
        })
        findViewById<TextView>(R.id.tvUnBindPayoneer).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                showIosDialog(getString(R.string.Withdraw_AreYouUnbind).format(findViewById<TextView>(R.id.tvCardType).getValue()), "", R.string.Common_Sure.toText()) {
                    checkPassword(null) {
                        showLoading()
                        // Uses the same unbind request as the Alipay row, with the payoneer
                        // entry's id.
                        PostRequest.unBindAliPay(bean?.thirdPays?.firstOrNull { it.channel == "payoneer" }?.id.toString(), this@SelectCashModeActivity)
                    }
                }
            }
        })
        // Needs an AllCashActivity in AppManager, otherwise closes at once. That activity gets a
        // callback from initPays, and a fresh list is also requested from the server.
        val activity =
            AppManager.getAppManager().findActivity(AllCashActivity::class.java) ?: return finish()
        (activity as AllCashActivity).getPays(initPays())
        PostRequest.getBindedPays(this)
        findViewById<View>(com.zalrorel.winkchat.store2.R.id.ivBack)?.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * After an unbind response, back reports RESULT_CANCELED to the caller.
     */
    override fun onBackPressed() {
        if (isUnBind) {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    /**
     * Each call first resets edit mode: the manage button is hidden, the bind-card row is shown
     * and the card list is rebound. It then returns a callback that stores the data and rebuilds
     * the rows. GET_BINDED_PAYS calls initPays anew, so each refresh leaves edit mode.
     */
    private fun initPays(): (BindedPaysBean?) -> Unit {
        findViewById<TextView>(R.id.tvRight).text = getString(R.string.Wd_mananger)
        findViewById<TextView>(R.id.tvRight)?.setShow(false)
        isEdit = false
        findViewById<FrameLayout>(R.id.flSelectCard).setShow(true)
        findViewById<RecyclerView>(R.id.rvCards).adapter?.notifyDataSetChanged()
        return {
            bean = it
            LogUtil.e("*******", "it?.cards?.size=${it?.cards?.size}    it?.thirdPays?.size =${it?.thirdPays?.size}")
            // Skips UI updates when the response arrives after the screen is destroyed.
            if (!isDestroyed) {
                val aliPay = it?.thirdPays?.firstOrNull { item -> item.channel == "alipay" }
                if (aliPay != null) {
                    findViewById<TextView>(R.id.tvAliType).text = R.string.Withdraw_AlipayAccout.toText() + " (${aliPay.account})"
                } else {
                    findViewById<TextView>(R.id.tvAliType).text = R.string.Withdraw_BindAlipay.toText()
                    findViewById<TextView>(R.id.tvUnBindAli).setShow(false)
                    findViewById<ImageView>(R.id.ivUnBindAli).setShow(true)
                }
                // Ignored in edit mode. With no Alipay bound, it opens the bind screen and reloads
                // when that returns; otherwise it hands the label, id and channel back to the
                // caller.
                findViewById<FrameLayout>(R.id.flSelectAli).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        if (isEdit) {
                            return
                        }
                        if (isEdit || aliPay == null) {
                            if(aliPay==null){
                                jumpForResult2(Intent(this@SelectCashModeActivity, BindAliPayActivity::class.java), true) { _, _ ->
                                    PostRequest.getBindedPays(this@SelectCashModeActivity)
                                }

                            }
                            return
                        }
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("text", findViewById<TextView>(R.id.tvAliType).getValue())
                            putExtra("id", aliPay.id)
                            putExtra("channel", aliPay.channel)
                        })
                        finish()
                    }
                })
                if (UpdateUtil.getChannel() == "google") {
                    val payoneer =
                        it?.thirdPays?.firstOrNull { item -> item.channel == "payoneer" }
                    if (payoneer != null) {
                        findViewById<TextView>(R.id.tvCardType).text = R.string.Withdraw_PayoneerAccout.toText() + " (${payoneer.account})"
                    } else {
                        findViewById<TextView>(R.id.tvCardType).text = R.string.Withdraw_BindPayoneer.toText()
                        findViewById<TextView>(R.id.tvUnBindPayoneer).setShow(false)
                        findViewById<ImageView>(R.id.ivUnBindPayOneer).setShow(true)
                    }
                    // Same rules as the Alipay row, applied to the payoneer entry.
                    findViewById<FrameLayout>(R.id.flSelectCard).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            if (isEdit) {
                                return
                            }
                            if (isEdit || payoneer == null) {
                                if(payoneer==null){
                                    jumpForResult2(Intent(this@SelectCashModeActivity, BindPayOneerActivity::class.java), true) { _, _ ->
                                        PostRequest.getBindedPays(this@SelectCashModeActivity)
                                    }

                                }
                                return
                            }
                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("text", findViewById<TextView>(R.id.tvCardType).getValue())
                                putExtra("id", payoneer.id)
                                putExtra("channel", payoneer.channel)
                            })
                            finish()
                        }
                    })
                } else {
                    // A null card list leaves the list as it was. In this mode the row has no
                    // edit-mode check and always opens the bind-card screen, reloading afterwards.
                    it?.cards?.let { list ->
                        findViewById<RecyclerView>(R.id.rvCards).setOrientationAdapter(SelectCashModeAdapter(list))
                    }
                    findViewById<TextView>(R.id.tvCardType).text = R.string.Withdraw_BindBankCard.toText()
                    findViewById<FrameLayout>(R.id.flSelectCard).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                        override fun onPreventClick(v: View?) {
                            if (v == null) {
                                uploadNullPointerException()
                            }
                            jumpForResult2(Intent(this@SelectCashModeActivity, BindCardActivity::class.java), true) { _, _ ->
                                PostRequest.getBindedPays(this@SelectCashModeActivity)
                            }
                        }
                    })
                }
                if (UpdateUtil.getChannel() == "google") {
                    // Elvis binds tighter than !=, so this reads (size ?: 0) != 0. On google the
                    // manage button shows if any third-party entry exists, so a lone Alipay entry
                    // also shows it; otherwise it shows if any card exists or Alipay is bound.
                    findViewById<TextView>(R.id.tvRight).setShow(it?.thirdPays?.size?:0!=0||it?.thirdPays?.firstOrNull { data -> data.channel == "payoneer" } != null)
                } else {
                    findViewById<TextView>(R.id.tvRight).setShow(it?.cards?.size?:0!=0||it?.thirdPays?.firstOrNull{it.channel == "alipay" }!= null)
                }
            }
        }
    }
    /**
     * Binds bank cards and reads the activity's isEdit to show each row's unbind text and to block
     * selection.
     */
    inner class SelectCashModeAdapter(list: MutableList<BindedPaysBean.CardsBean>) :
        BaseAdapterOneType<BindedPaysBean.CardsBean>(list, R.layout.item_bank) {
        override fun setData(view: ViewFind, b: BindedPaysBean.CardsBean, p: Int, h: BaseLtViewHolder) {
            view.requireView().findViewById<ImageView>(R.id.ivBank).loadBank(b.bank)
            // Label example: card_no "6222021234" has length 10, and substring(6, 10) gives
            // "1234", so the text is display + " (1234)". Shorter numbers are appended whole,
            // without parentheses.
            val cardId = b.card_no?.length ?: 0
            view.requireView().findViewById<TextView>(R.id.tvBankName).text =
                b.display + if (cardId >= 4) (" (" + b.card_no?.substring(cardId - 4, cardId) + ')') else b.card_no
            view.requireView().findViewById<TextView>(R.id.tvUnBind).setShow(isEdit)
            setViewClick(h as RecyclerView.ViewHolder) {
                if (isEdit) {
                    return@setViewClick
                }
                // The card at the index the click helper passes, returned with channel "card".
                val c = list[it]
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("text", view.requireView().findViewById<TextView>(R.id.tvBankName).getValue())
                    putExtra("id", c.id)
                    putExtra("channel", "card")
                })
                finish()
            }
            setViewClick(h, view.requireView().findViewById<TextView>(R.id.tvUnBind)) {
                showIosDialog(getString(R.string.Withdraw_AreYouUnbind).format(view.requireView().findViewById<TextView>(R.id.tvBankName).getValue()), "", R.string.Common_Sure.toText()) {
                    checkPassword(null) {
                        showLoading()
                        // Stored before the request so a token retry in onResponse deletes the
                        // same card.
                        deleteId = list[it].id.toString()
                        PostRequest.deleteCard(deleteId, this@SelectCashModeActivity)
                    }
                }
            }
        }

    }

    override fun onResponse(type: ResponseType.type?, simpleData: String?, callback: RCallback?) {
        // Loading is dismissed for every response type, including ones not handled below.
        dismissLoading()
        when (type) {
            ResponseType.type.DELETE_CARD -> {
                dismissLoading()
                val description = (callback as? BaseBean<*>)?.description
                // An expired wallet token prompts for the password again and resends the deletion
                // with deleteId. Any other reply is final: it shows the outcome and reloads the
                // list.
                if (description == "WALLET_TOKEN_INVALID") {
                    checkPassword(this) {
                        PostRequest.deleteCard(deleteId, this)
                    }
                } else {
                    // Counts as success only when result is the string "true".
                    if (((callback as? BaseBean<*>)?.result as String?) == "true") {
                        R.string.Dynamic_DeleteSuc.showToast()
                    } else {
                        R.string.Error_VideoDeleteFail.showToast()
                    }
                    showLoading()
                    PostRequest.getBindedPays(this@SelectCashModeActivity)
                }
            }
            ResponseType.type.GET_BINDED_PAYS -> {
                // Builds a fresh callback through initPays, so edit mode is reset before the rows
                // are filled.
                initPays().invoke((callback as? BaseBean<*>)?.result as BindedPaysBean?)
            }
            ResponseType.type.GET_ORDER_INFO_BY_ALI_PAY -> {
                // Set whatever the outcome, so back reports RESULT_CANCELED. A token error only
                // shows a password toast, and success reloads the list.
                isUnBind = true
                val description = (callback as BaseBean<*>).description
                if (description == "WALLET_TOKEN_INVALID") {
                    R.string.Chat_PasswordError.showToast()
                } else {
                    R.string.Wd_BindOutSuccess.showToast()
                    showLoading()
                    PostRequest.getBindedPays(this)
                }
            }
            else -> {}
        }
    }


}
