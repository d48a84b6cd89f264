/*
 * Turns a typed wallet password into a value through iPost.writePassword and checkAndGet, stores
 * the result in C.WALLET_TOKEN, and only then runs the caller's listener. An error callback
 * handles two server codes: a format error prompts again through activity.checkPassword, and a
 * retry-count error offers a second try or the password edit screen.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.settings.EditPassword1Activity

private class CheckPasswordCallback(private val activity: BaseActivity, private val any: Any?, private val listener: () -> Unit): (String) -> Unit{
    /**
     * An empty password does nothing, so the listener never runs; the local password shadows the
     * parameter with the iPost.writePassword result.
     */
    override fun invoke(password: String) {if (password.isNotEmpty()){activity.main {val password = iPost.writePassword(password)
        // Returns true for the two codes it recognises and false for any other.
        val errorCallback: (process: Int, apiErrCode: String, throwable: Throwable) -> Boolean = { process, apiErrCode, throwable ->
            when {
                apiErrCode == "PASSWORD_FORMAT_INVALID" -> {
                    showToast(R.string.Error_PasswordFormatInvalid)
                    // Prompting again with the same any and listener keeps the flow going until a
                    // valid password is entered.
                    activity.checkPassword(any, listener)
                    true
                }
                // The match can fall anywhere in the code; for "RETRY_TIMES_2" the prefix is
                // removed and "2" fills the Wd_PasswordError message.
                apiErrCode.indexOf("RETRY_TIMES_") >= 0 -> {
                    activity.showIosDialog(
                        toText(R.string.Error_PasswordFormatInvalid),
                        format(R.string.Wd_PasswordError, apiErrCode.replace("RETRY_TIMES_", "")),
                        toText(R.string.Wd_ForgetPassword),
                        leftBtn = toText(R.string.Common_Cancel),
                        leftClick = {
                            activity.checkPassword(any, listener)
                            it.dismiss()
                        }
                    ) {
                        // This trailing lambda is the right-hand button.
                        activity.startActivity(Intent(activity, EditPassword1Activity::class.java))
                        it.dismiss()
                    }
                    true
                }
                else -> false
            }
        }
        // The token is written before listener() runs, so the listener can read it.
        C.WALLET_TOKEN=password.checkAndGet(onError = errorCallback)
        listener()
    }}
    }
}

/**
 * Withdrawing waits for the wallet password the user typed (optionsMap's "payment_pwd") to pass
 * the check above; [listener] then runs.
 */
fun checkWithdrawable(activity: BaseActivity, optionsMap: Map<String, String?>, listener: () -> Unit) =
    CheckPasswordCallback(activity, optionsMap["id"], listener)(optionsMap["payment_pwd"] ?: "")
