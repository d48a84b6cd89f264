/*
 * Runs the verification-code step of login. initView reads the VerifyCode passed in through
 * newInstance, copies each typed character into one of five display cells, and sends the code to
 * the server once five characters are entered. A successful check stores reg_token in
 * LoginActivity.registerData and shows InputPasswordFragment in place of this fragment. A lazy
 * CountDownTimer and the verifyCode field are shared by initView, verificationVerifyCode and
 * getVerifyCode, so countTime must be set before the timer is first touched.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VerifyCode
import com.zalrorel.winkchat.model.beans.VerifyResult
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InputVerifyCodeFragment : NewBaseFragment() {

    /**
     * Countdown length in seconds, copied from the server's timeout; the lazy timer reads it only
     * once, when it is first built.
     */
    private var countTime = 0

    /**
     * The duration is fixed when this is first accessed, at the start call in initView. For
     * example, a timeout of 60 gives 60000 ms with a tick every 1000 ms. Later changes to
     * countTime do not rebuild the timer.
     */
    private val countDownTimer by lazy {
        @Suppress("RemoveExplicitTypeArguments") object : CountDownTimer(countTime * 1000L, 1000) {
            /**
             * Re-enables the resend button, which getVerifyCode disables while the countdown runs.
             */
            override fun onFinish() {
                val getVerifyCode = requireView().findViewById<Button>(R.id.getVerifyCode)
                getVerifyCode.isEnabled = true
            }

            /**
             * Integer division truncates the remaining time, so 59400 ms is shown as 59.
             */
            override fun onTick(p0: Long) {
                val getVerifyCode = requireView().findViewById<Button>(R.id.getVerifyCode)
                getVerifyCode.text = "REQUEST CODE (${p0 / 1000})"
            }
        }
    }
    private lateinit var verifyCode: VerifyCode

    override fun initView(view: View) {
        super.initView(view)
        val back = requireView().findViewById<ImageView>(R.id.back)
        back.drawable.apply {
            this.isAutoMirrored = true
        }
        // The order of the cells matches the character positions of inputCode, so the character at
        // index i goes into codeArray[i].
        val codeArray = arrayOf<TextView>(
            requireView().findViewById(R.id.code0),
            requireView().findViewById(R.id.code1),
            requireView().findViewById(R.id.code2),
            requireView().findViewById(R.id.code3),
            requireView().findViewById(R.id.code4)
        )

        // Both the arguments bundle and the "verifyCode" entry written by newInstance must be
        // present, or the !! operators throw.
        verifyCode = arguments!!.getParcelable("verifyCode")!!
        // Must run before countDownTimer is first accessed, because the lazy initializer captures
        // countTime at that moment.
        countTime = verifyCode.timeout
        val phoneNumAlert = requireView().findViewById<TextView>(R.id.phoneNumAlert)
        // The phone number comes from the shared registerData map filled by LoginActivity, not
        // from this fragment's arguments.
        phoneNumAlert.text = getString(R.string.Login_PhoneCodeTips) + LoginActivity.registerData["phoneNo"]

        val help = requireView().findViewById<TextView>(R.id.help)
        help.setOnClickListener(object : OnPreventRepeatedClickListener(500) {

            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val context = this@InputVerifyCodeFragment.activity!!
                val intent = Intent(context, UserFeedbackActivity::class.java)
                context.startActivity(intent)
            }
        })

        val inputCode = requireView().findViewById<EditText>(R.id.inputCode)
        //注册监听事件
        inputCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // All cells are cleared and then refilled from the full current text on every change,
            // so deleting a character also empties the trailing cells.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                codeArray.forEach {
                    it.text = ""
                }
                var i = 0
                val sc = requireView().findViewById<EditText>(R.id.inputCode).text.toString()
                for (c in sc) {
                    codeArray[i].text = c.toString()
                    i++
                }
                // The request is sent each time the text becomes exactly five characters long; the
                // keyboard is hidden first.
                if (requireView().findViewById<EditText>(R.id.inputCode).text.length == 5) {
                    KeyBoardUtil.HideKeyboard(requireView().findViewById<EditText>(R.id.inputCode))
                    verificationVerifyCode()
                }
            }
        })

        // Starts the initial countdown using the timeout from the arguments.
        countDownTimer.start()

        val getVerifyCode = requireView().findViewById<Button>(R.id.getVerifyCode)
        getVerifyCode.setOnClickListener(object : OnPreventRepeatedClickListener(500) {

            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                getVerifyCode()
            }
        })

        back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {

            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                this@InputVerifyCodeFragment.activity!!.onBackPressed()
            }
        })

        // Opens the keyboard only when the field is empty, for example on the first display of the
        // fragment.
        if (requireView().findViewById<EditText>(R.id.inputCode).length() == 0) {
            KeyBoardUtil.openKeybord(requireView().findViewById<EditText>(R.id.inputCode), this@InputVerifyCodeFragment.activity)
        }

        // Returning true consumes the long press, so the EditText's default long-click handling
        // does not run.
        inputCode.setOnLongClickListener {
            return@setOnLongClickListener true
        }
    }

    override fun onDestroyView() {
        // Stops the ticks because onTick and onFinish call requireView, which throws once the view
        // is gone.
        countDownTimer.cancel()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_input_verify_code
    }


    /**
     * Shows a loading dialog that cannot be cancelled, then posts the phone number, the current
     * phone_code_hash, the typed code and the device info as JSON. The request runs on the io
     * scheduler and the result is handled on the main thread.
     */
    private fun verificationVerifyCode() {
        activity?.showLoading()?.apply {
            setCancelable(false)
        }
        iPost.verifyCode(
                LoginActivity.registerData["phoneNo"],
                verifyCode.phone_code_hash,
                requireView().findViewById<EditText>(R.id.inputCode).text.toString(),
                JSON.toJSONString(YxUtil.getInstance().inputDevice)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<VerifyResult>(this) {
                    override fun onSuccess(t: VerifyResult) {
                        dismissLoading()
                        if (t.result) {
                            activity?.justFirebaseEvent("Verification_code_pass")
                            activity?.apply {
                                LoginActivity.registerData["registerToken"] = t.reg_token
                                // If an InputPasswordFragment is already registered, the new one
                                // is created with forget = true.
                                val isFinishToMain = supportFragmentManager.findFragmentByTag(InputPasswordFragment::class.java.simpleName) != null
                                // Pops every back-stack entry above the one named after
                                // InputPhoneNumFragment and keeps that entry, because the flag is
                                // 0.
                                supportFragmentManager.popBackStack(InputPhoneNumFragment::class.java.simpleName, 0)
                                supportFragmentManager
                                        .beginTransaction()

                                        // 添加当前fragment到activity回退栈
                                        .addToBackStack(InputPasswordFragment::class.java.simpleName)
                                        .replace(R.id.container, InputPasswordFragment.newInstance(forget = isFinishToMain), InputPasswordFragment::class.java.simpleName)
                                        .commitAllowingStateLoss()
                            }
                        } else {
                            // The server answered but rejected the code; the entered digits stay
                            // on screen.
                            activity?.justFirebaseEvent("Verification_code_fail")
                            "验证码验证失败".e(TAG)
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                    // Hides the loading dialog that onSuccess would otherwise have dismissed, and
                    // logs the failure event.
                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        dismissLoading()
                        activity?.justFirebaseEvent("Verification_code_fail")
                        return false
                    }
                })
    }

    companion object {
        @JvmStatic
        fun newInstance(verifyCode: VerifyCode) =
                InputVerifyCodeFragment().apply {
                    // The key must match the one initView reads.
                    arguments = Bundle().apply {
                        putParcelable("verifyCode", verifyCode)
                    }
                }
    }

    /**
     * Asks the server for a new code for the stored phone number. On success it replaces
     * verifyCode, so the next verification sends the new phone_code_hash. It also disables the
     * resend button until onFinish and restarts the timer with the duration it was first built
     * with.
     */
    fun getVerifyCode() {
        iPost.getVerifyCode(
                LoginActivity.registerData["phoneNo"],
                null
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<VerifyCode>(this) {
                    override fun onSuccess(t: VerifyCode) {
                        verifyCode = t
                        countTime = t.timeout
                        val lvGetCode = requireView().findViewById<Button>(R.id.getVerifyCode)
                        lvGetCode.isEnabled = false
                        countDownTimer.start()
                    }
                })
    }
}
