/*
 * Collects a bank card holder's details on a form and submits them through a card-binding request.
 * Five watched fields decide whether the Next button is enabled, and tapping Next opens a
 * confirmation dialog whose OK button calls bindCard. bindCard reads six fields at submit time,
 * the bank name among them, and on a true result returns RESULT_OK to the caller and closes. The
 * listeners share one piece of state, the dialog reference, which is set when Next is tapped and
 * read by the dialog's own buttons.
 */
package com.zalrorel.winkchat.view.cash

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.openKeyboard
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.jumpWebViewActivity
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity

class AddBankCardActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_bind_cards
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tvTitle=findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText(toText(R.string.Wd_CarNum))

        val tvRuler=findViewById<TextView>(R.id.tvRuler)
        // The rule text comes from the "bindText" extra, and if that extra is absent
        // getStringExtra returns null and the view shows no text.
        tvRuler.setText(intent.getStringExtra("bindText"))


        // One watcher is shared by five fields, so any edit to one of them re-checks the whole
        // form, not only the field that changed.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val name = findViewById<EditText>(R.id.etUserName).text
                val idNumber = findViewById<EditText>(R.id.etCardIdNumber).text
                val bankCardId = findViewById<EditText>(R.id.etBankCardId).text
                val swiftCode = findViewById<EditText>(R.id.etSwiftCode).text
                val phoneNumber = findViewById<EditText>(R.id.etPhoneNumber).text
                val tvNext=findViewById<TextView>(R.id.tvNext)
                tvNext.apply {
                    // Next is enabled only when all five watched fields are non-empty; with four
                    // filled and the phone number blank, it stays disabled. The bank name field is
                    // not checked here, so it may be empty when the form is submitted.
                    if (name.isNullOrEmpty()||idNumber.isNullOrEmpty()||bankCardId.isNullOrEmpty()||
                        swiftCode.isNullOrEmpty()||phoneNumber.isNullOrEmpty() ){
                        isEnabled=false
                        setTextColor(resources.getColor(R.color.color_grey_999999))
                        background= ShapeAndSelectUtil.createShape(this@AddBankCardActivity,"#ffedeef2-20")
                    }else{
                        isEnabled=true
                        setTextColor(resources.getColor(R.color.color_333333))
                        background= ShapeAndSelectUtil.createShape(this@AddBankCardActivity,"#FFFFF133-20")
                    }
                }

            }
        }
        val etUserName=findViewById<EditText>(R.id.etUserName)
        etUserName.addTextChangedListener(textWatcher)
        val etCardIdNumber=findViewById<EditText>(R.id.etCardIdNumber)
        etCardIdNumber.addTextChangedListener(textWatcher)
        val etBankCardId=findViewById<EditText>(R.id.etBankCardId)
        etBankCardId.addTextChangedListener(textWatcher)
        val etSwiftCode=findViewById<EditText>(R.id.etSwiftCode)
        etSwiftCode.addTextChangedListener(textWatcher)
        val etPhoneNumber=findViewById<EditText>(R.id.etPhoneNumber)
        etPhoneNumber.addTextChangedListener(textWatcher)

        // Declared outside the click listener so the dialog's Cancel and OK listeners can dismiss
        // the same instance, and they only run on a tap, after showCenterDialog has returned and
        // this variable has been assigned.
        var dialog: Dialog?=null

        val tvNext=findViewById<TextView>(R.id.tvNext)
        // The 500 passed to the listener spaces out accepted taps, so a quick double tap does not
        // open two dialogs.
        tvNext.setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                // report an unexpected null view before handling the click
                if (v == null) uploadNullPointerException()
                dialog=DialogUtil.showCenterDialog(
                    this@AddBankCardActivity,R.layout.dialog_confirm_bankcard
                ){view ->
                    val tvTitle=view.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.setText(getString(R.string.Diamond_BindIDTitle))
                    val tvContent=view.findViewById<TextView>(R.id.tvContent)
                    tvContent.setText(getString(R.string.Diamond_BindIDDes))

                    val tvCancel=view.findViewById<TextView>(R.id.tvCancel)
                    tvCancel.setOnClickListener(object : OnPreventRepeatedClickListener(500){
                        override fun onPreventClick(v: View?) {
                            if (v == null) uploadNullPointerException()
                            dialog?.dismiss()
                        }
                    })

                    val tvOk=view.findViewById<TextView>(R.id.tvOk)
                    tvOk.setOnClickListener(object : OnPreventRepeatedClickListener(500){
                        override fun onPreventClick(v: View?) {
                            if (v == null) uploadNullPointerException()
                            // The dialog is closed before the request starts, so if the request
                            // fails the user is back on the form with the dialog gone.
                            dialog?.dismiss()
                            //提现 添加银行卡
                            bindCard()
                        }
                    })
                }
                dialog?.show()
            }
        })
        val ivDesc=findViewById<ImageView>(R.id.ivDesc)
        ivDesc.setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                jumpWebViewActivity(
                    this@AddBankCardActivity,
                    "", "https://assets.cardhelp.example/h5/faq/SwiftCode.html"
                )

            }
        })

        // Raises the soft keyboard after the views and listeners are set up.
        openKeyboard(this)
    }

    /**
     * Reads each field when called, not when the form was checked, so any edit made after Next was
     * enabled is what gets sent.
     */
    fun bindCard(){
        showLoading()
        main(this) {
            // Arguments go in this order: name, ID number, card number, bank name, swift code and
            // phone. checkAndGet yields the Boolean tested below.
            val addCard=iPost.addBankCard(
                findViewById<EditText>(R.id.etUserName).text.toString(),
                findViewById<EditText>(R.id.etCardIdNumber).text.toString(),
                findViewById<EditText>(R.id.etBankCardId).text.toString(),
                findViewById<EditText>(R.id.etBankName).text.toString(),
                findViewById<EditText>(R.id.etSwiftCode).text.toString(),
                findViewById<EditText>(R.id.etPhoneNumber).text.toString()
            ).checkAndGet()

            // Loading is dismissed whichever way the request goes, and on false the activity stays
            // open with the entered values kept.
            dismissLoading()
            if (addCard) {
                // RESULT_OK tells the screen that started this one that the card was added, and no
                // result is set when the request returns false.
                setResult(Activity.RESULT_OK)
                finish()
            }

        }
    }
}
