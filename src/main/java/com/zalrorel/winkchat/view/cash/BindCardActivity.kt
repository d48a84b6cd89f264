/*
 * Binds a bank card in one or two server steps, then hands off to a code-entry screen. Typing a
 * card number enables the next button; clicking it checks the card and phone fields and calls
 * bindCard1 with the wallet token. The error handler inside bindCard1 picks the path: "GOTO2" runs
 * next2, which sends card, name, ID and the prefixed phone to bindCard2 and opens
 * BindCardCodeActivity, while an invalid token asks for the password and retries. Either path ends
 * by setting RESULT_OK and finishing.
 */
package com.zalrorel.winkchat.view.cash

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.databinding.ActivityBindCardBinding
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.checkPassword
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.openKeyboard
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.value
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.user.getSecretIdNum
import kotlinx.android.synthetic.main.activity_bind_card.*

class BindCardActivity : BaseBindActivity<ActivityBindCardBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val titleTv = findViewById<TextView>(R.id.title)
        titleTv.text = R.string.Withdraw_BindBankCard.toText()

        val tvCardPersonName = findViewById<TextView>(R.id.tvCardPersonName)
        tvCardPersonName.text = UserManager.getInstance().userInfo.real_name.getSecretIdNum(0, 0)

        val tvCardIdCard = findViewById<TextView>(R.id.tvCardIdCard)
        // The !! throws when the stored user has no ID number, so the screen fails as soon as it
        // opens.
        tvCardIdCard.text = UserManager.getInstance().userInfo.idcard!!.getSecretIdNum(2, 3)

        val etCardNumber = findViewById<EditText>(R.id.etCardNumber)
        etCardNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The button is looked up again on every keystroke, not captured from the outer
                // scope.
                val tvNext = findViewById<TextView>(R.id.tvNext)
                // Card numbers are accepted with 12 to 19 digits
                tvNext.isEnabled = p0?.length in 12..19
            }
            override fun afterTextChanged(p0: Editable?) {}
        })

        val tvNext = findViewById<TextView>(R.id.tvNext)
        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the click is still handled.
                if (v == null) {
                    uploadNullPointerException()
                }
                // The card field is checked before the phone field, so only the first missing
                // value is shown as a toast.
                if (etCardNumber.value.isEmpty()) {
                    R.string.Withdraw_InputCardNum.showToast()
                } else if(etCardPhone.value.isEmpty()) {
                    R.string.Withdraw_BankCardBindPhone_tips.showToast()
                } else {
                    showLoading()
                    bindCard1()
                }
            }
        })

        // The back handler is attached in a posted block, after this method returns.
        post {
            findViewById<ImageView>(R.id.navi_back).setOnClickListener {
                finish()
            }
        }

        openKeyboard()
    }

    private fun bindCard1() {
        main {
            val result = kotlin.runCatching {
                // The handler returns true for the messages it handles itself and false otherwise.
                iPost.bindCard1(C.WALLET_TOKEN, etCardNumber.value).checkAndGet { _, errMsg, _ ->
                    when(errMsg) {
                        "GOTO2" -> { //跳转到下一步
                            next2()
                            openKeyboard()
                            true
                        }
                        "WALLET_TOKEN_INVALID" -> {
                            // Ask for the wallet password again, then retry
                            checkPassword(this@main) { bindCard1() }
                            true
                        }
                        else -> {
                            // Any other message is left to checkAndGet's own handling.
                            false
                        }
                    }
                }
            }.getOrElse {
                // The loading dialog is closed before the failure is rethrown, so it does not stay
                // on screen.
                dismissLoading()
                throw it
            }
            // Reached only when the request did not throw.
            dismissLoading()
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun next2() {
        // The ID check reads the text shown on screen, which is what getSecretIdNum produced.
        if (tvCardIdCard.value.isEmpty()) {
            R.string.Wd_IDCardNum.showToast()
            return
        } else if(etCardPhone.value.isEmpty()) {
            R.string.Withdraw_BankCardBindPhone_tips.showToast()
            return
        }

        showLoading()
        main {
            val result = kotlin.runCatching {
                // The phone is sent with an "86" prefix, so "5551234" is sent as "865551234".
                iPost.bindCard2(etCardNumber.value, tvCardPersonName.value, tvCardIdCard.value, C.WALLET_TOKEN, "86${etCardPhone.value}").checkAndGet()
            }.getOrElse {
                dismissLoading()
                throw it
            }
            dismissLoading()

            // The toast shows the phone as typed, without the prefix.
            R.string.Wd_SendCode.format(etCardPhone.value).showToast()

            // The next screen gets the phone without the prefix, along with the card number.
            jumpForResult2(Intent(this@BindCardActivity, BindCardCodeActivity::class.java).also {
                it.putExtra("phone", etCardPhone.value)
                it.putExtra("card_no", etCardNumber.value)
            }, true) { _, _ ->
                setResult(RESULT_OK)
                // Finishing from the result callback passes success back to this screen's caller.
                finish()
            }
        }

    }

    // The layout id is supplied to the base class through this override.
    override fun getLayoutId(): Int = R.layout.activity_bind_card

}
