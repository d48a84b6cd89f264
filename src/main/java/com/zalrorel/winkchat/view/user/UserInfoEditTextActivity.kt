/*
 * Lets the user edit one text value passed in through the intent's "data" extra and hands the
 * edited text back to the caller on save. The "type" extra picks the mode: 1 gives a 10-character
 * limit, and 2 gives a 30-character limit plus a hint. Any other type leaves maxLen at 0 with no
 * length filter. A text watcher keeps the counter in step with the field. The save button either
 * blocks, hides the keyboard, or returns RESULT_OK with the text under "data" and finishes.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_edit_text.*

class UserInfoEditTextActivity : BaseActivity() {

    private var maxLen = 0
    private var type = 0 //1改名，2修改签名

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvRight.setText(R.string.Info_Save)
        // A missing extra gives 0, which matches neither branch below, so the field has no limit
        // and the counter shows a zero maximum.
        type = intent.getIntExtra("type", 0)
        when (type) {
            1 -> {
                tvTitle.text = getString(R.string.Info_ChangeName)
                maxLen = 10
                // The length filter truncates typed or pasted input: pasting 12 characters in name
                // mode keeps only the first 10.
                et.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(maxLen) {})
            }
            2 -> {
                tvTitle.text = getString(R.string.Info_Sign)
                maxLen = 30
                et.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(maxLen) {})
                et.hint = toText(R.string.EditProfile_InputTip)
            }
        }
        // The watcher is registered before the initial setText below, so the counter already
        // reflects the preset value when the screen opens.
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val len = s.toString().length
                // For "Tom" in name mode this shows "3/10".
                tv_num.text = "$len/$maxLen"
            }
        })
        val data: String? = intent.getStringExtra("data")
        // A null extra leaves the field empty and the counter at zero.
        et.setText(data)

        iv_clear.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Clearing also triggers the watcher, so the counter drops back to 0.
                et.setText("")
            }
        })
        tvRight.setOnClickListener {
            // An empty name is refused with a toast. An empty signature only hides the keyboard
            // and stays on screen. Any other case returns the text, including empty text when type
            // is neither 1 nor 2.
            if (et.text.isEmpty() && type == 1) {
                Toast.makeText(
                    this@UserInfoEditTextActivity,
                    getString(R.string.Wd_UserInformation),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            } else if (et.length() == 0 && type == 2) {
                KeyBoardUtil.HideKeyboard(et)
                return@setOnClickListener
            } else {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("data", et.text.toString())
                )
                finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_text
    }
}
