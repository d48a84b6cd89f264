/*
 * Drives a single password screen. onCreate checks whether a password is stored, then sets the tip
 * text and shows the forget link only in that case. Each confirm tap then runs one step of the
 * check-or-set flow in confirm. firstPwd carries the first entry from one tap to the next while a
 * password is being set, and backToState ends the screen once the stored value changes.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity

/**
 * Turns teenager mode on or off with its 4-digit password, kept in SPUtil "teenager_safe_file".
 * With no password stored the mode is off: the password is entered twice and stored, which turns
 * it on. With one stored, entering it clears it, which turns the mode off; a forgotten password is
 * reset by identity check. Either way the state screen is shown again.
 */
class TeenagerSafeSetPwdActivity : BaseActivity() {

    /**
     * Read once, on first use; later writes by confirm are not seen here, which holds because each
     * write is followed by finish in backToState.
     */
    private val storedPwd by lazy { SPUtil.readString(FILE, KEY) }

    /** While turning the mode on: the first entry, waiting to be entered again. */
    private var firstPwd: String? = null

    override fun getLayoutId(): Int = R.layout.activity_teenager_safe_set_pwd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.Teenager_Title)
        val isOpen = !storedPwd.isNullOrEmpty()
        findViewById<TextView>(R.id.tv_pwd_tip).setText(if (isOpen) R.string.View_InputPassword else R.string.Wd_SetPassword)
        findViewById<TextView>(R.id.tv_pwd_forget).run {
            visibility = if (isOpen) View.VISIBLE else View.GONE
            click { startActivity(Intent(this@TeenagerSafeSetPwdActivity, ForgetTeenagerSafePwdActivity::class.java)) }
        }
        findViewById<TextView>(R.id.tv_pwd_confirm).click { confirm() }
    }

    private fun confirm() {
        val input = findViewById<EditText>(R.id.et_teenager_pwd)
        val pwd = input.text.toString()
        // The field is cleared on every tap, whatever the outcome, so each entry starts empty.
        input.setText("")
        val tip = findViewById<TextView>(R.id.tv_pwd_tip)
        when {
            // Only the length is checked: a 3- or 5-character entry is rejected without touching
            // firstPwd, so a wrong-length second entry keeps the first one waiting.
            pwd.length != PWD_LENGTH -> showToast(R.string.Error_PasswordFormatInvalid)
            !storedPwd.isNullOrEmpty() -> if (pwd == storedPwd) {
                // Writing the empty string is what marks the mode off, since onCreate and this
                // check treat null or empty as no password.
                SPUtil.write(FILE, KEY, "")
                backToState(true)
            } else {
                showToast(R.string.Wd_PasswordError)
            }
            firstPwd == null -> {
                firstPwd = pwd
                tip.setText(R.string.Teenager_EnterAgain)
            }
            pwd == firstPwd -> {
                SPUtil.write(FILE, KEY, pwd)
                backToState(false)
            }
            else -> {
                // A different second entry starts over.
                firstPwd = null
                showToast(R.string.Wd_PasswordDifferent)
                tip.setText(R.string.Wd_SetPassword)
            }
        }
    }

    /**
     * cleared is sent as the clear_pwd extra: true after the mode is turned off, false after a new
     * password is set.
     */
    private fun backToState(cleared: Boolean) {
        setResult(RESULT_OK)
        startActivity(Intent(this, TeenagerSafeStateActivity::class.java).putExtra("clear_pwd", cleared))
        finish()
    }

    companion object {
        private const val FILE = "teenager_safe_file"
        private const val KEY = "teenager_safe_pwd_key"
        private const val PWD_LENGTH = 4
    }
}
