/*
 * Drives the password step of the login flow, either signing in with a password or setting a new
 * one during registration, depending on the arguments bundle. initView wires the input field, the
 * show/hide toggle, the next button and the forgot-password link. The phone number, registration
 * token and default avatar travel between steps through the shared LoginActivity.registerData map.
 * Network calls run on the io scheduler and deliver to the main thread, where success results
 * either log in through LoginActivity or replace this screen with gender selection or verification
 * code entry.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.PassLoginResult
import com.zalrorel.winkchat.model.beans.SetPassResult
import com.zalrorel.winkchat.model.beans.VerifyCode
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.Sha1
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_input_password.*

class InputPasswordFragment : NewBaseFragment() {
    private val passRegex = Regex("[~`!@#\$%^&*()_\\-\\+={}\\[\\]|\\\\:\";',\\./\\<\\>\\?0-9a-zA-Z]{6,16}")

    // Read once on first use from the arguments bundle, so the fragment must be created with
    // arguments (as newInstance does), or the non-null assertion throws.
    val isSetPassword: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getBoolean("setPassword")
    }

    override fun getLayoutId(): Int = R.layout.fragment_input_password

    override fun initView(rootView: View) {
        super.initView(rootView)
        back.drawable.isAutoMirrored = true

        // The forget flag takes priority over the set-password flag when picking the prompt text;
        // only when forget is false does isSetPassword choose between the two other prompts.
        if (arguments!!.getBoolean("forget", false)) temp.setText(R.string.Register_Enter_Password_Re)
        else temp.setText(if (isSetPassword) R.string.Register_Enter_Password_First else R.string.Register_Enter_Password)
        inputPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only the character count is checked here: 5 characters leaves the button
                // disabled, 6 through 16 enable it, and 17 disables it again.
                nextStep.isEnabled = inputPassword.text.toString().length in 6..16
                showHidePassword.setShow(inputPassword.text.toString().isNotEmpty())
                // The larger size applies only while text is present, so an empty field shows at
                // 15.
                inputPassword.textSize = if (inputPassword.text.toString().isNotEmpty()) 18f else 15f
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                activity?.onBackPressed()
            }
        })

        nextStep.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // The value may be null if no earlier step stored it; it is passed on unchanged to
                // the hash input and the request.
                val phoneNo = LoginActivity.registerData["phoneNo"]

                // In login mode, the typed password is checked against the account; in
                // set-password mode, the password is sent with the registerToken already in
                // registerData, and the non-null assertion throws if that token is absent. Both
                // branches build the hash the same way.
                if (!isSetPassword) {
                    // The hash input joins the phone number, a fixed middle string and the typed
                    // text, so the same password gives a different hash for each phone number.
                    val password = Sha1.encryptToSHA("${phoneNo}PASSWORD_SALT_PLACEHOLDER${inputPassword.text}")
                    iPost.passLogin(
                        phoneNo,
                        password,
                        JSON.toJSONString(YxUtil.getInstance().inputDevice)
                    ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<PassLoginResult>(this@InputPasswordFragment) {
                            override fun onSuccess(result: PassLoginResult?) {

                                result as PassLoginResult
                                // A false register flag means an existing account, so the auth
                                // token is handed to LoginActivity; otherwise the response starts
                                // a registration and its tokens are kept for later steps.
                                if (!result.register) (activity as? LoginActivity)?.login(result.auth.token)
                                else {
                                    LoginActivity.registerData["registerToken"] =
                                        result.reg_token //先把验证的token保存下，等待即将进行的头像和性别设置
                                    LoginActivity.registerData["avatar"] = JSONObject
                                        .toJSONString(result.default_photo)
                                    activity?.apply {

                                        // Popping the current entry first means the gender screen
                                        // takes this entry's place in the back stack instead of
                                        // sitting on top of the password screen.
                                        supportFragmentManager.popBackStack()
                                        supportFragmentManager.beginTransaction().addToBackStack(
                                            SelectGenderFragment::class.java.simpleName
                                        ).replace(
                                            com.zalrorel.winkchat.store2.R.id.container,
                                            SelectGenderFragment(),
                                            SelectGenderFragment::class.java.simpleName
                                        ).commitAllowingStateLoss()
                                    }
                                }
                            }
                        })

                } else iPost.setPassword(
                    phoneNo,
                    Sha1.encryptToSHA("${phoneNo}PASSWORD_SALT_PLACEHOLDER${inputPassword.text}"),
                    LoginActivity.registerData["registerToken"]!!
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<SetPassResult>(this@InputPasswordFragment) {
                        override fun onSuccess(result: SetPassResult?) {
                            result as SetPassResult
                            // Only the default avatar is stored here; the registerToken used for
                            // the request stays in registerData for the gender step.
                            if (result.register) {

                                LoginActivity.registerData["avatar"] = JSONObject
                                    .toJSONString(result.default_photo)
                                activity?.apply {

                                    supportFragmentManager.popBackStack()
                                    supportFragmentManager.beginTransaction().addToBackStack(
                                        SelectGenderFragment::class.java.simpleName
                                    ).replace(
                                        com.zalrorel.winkchat.store2.R.id.container,
                                        SelectGenderFragment(),
                                        SelectGenderFragment::class.java.simpleName
                                    ).commitAllowingStateLoss()
                                }
                            } else (activity as? LoginActivity)?.login(result.auth.token)
                        }
                    })
            }
        })

        showHidePassword.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // The selected state doubles as "password visible", so each tap flips both the
                // icon state and the transformation below.
                showHidePassword.isSelected = !showHidePassword.isSelected
                inputPassword.transformationMethod =
                        if (showHidePassword.isSelected) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                // Swapping the transformation method moves the cursor, so it is placed back after
                // the last character, e.g. position 8 for an 8-character entry.
                inputPassword.setSelection(inputPassword.length())
            }
        })

        // The link is shown only in login mode, since a password being set for the first time has
        // nothing to reset.
        forgetPassword.visibility = if (isSetPassword) View.GONE else View.VISIBLE
        forgetPassword.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // The "resetpwd" purpose asks for a code for a password reset; on success the code
                // screen is pushed without popping this one, so back returns here.
                iPost.getVerifyCode(LoginActivity.registerData["phoneNo"], "resetpwd")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<VerifyCode>(this@InputPasswordFragment) {
                        override fun onSuccess(result: VerifyCode?) {

                            result as VerifyCode
                            activity?.apply {

                                supportFragmentManager.beginTransaction().addToBackStack(
                                    InputVerifyCodeFragment::class.java.simpleName
                                ).replace(
                                    com.zalrorel.winkchat.store2.R.id.container,
                                    InputVerifyCodeFragment.newInstance(result),
                                    InputVerifyCodeFragment::class.java.simpleName
                                ).commitAllowingStateLoss()

                            }
                        }
                    })
            }
        })

        // The 300 ms delay lets the view settle before the keyboard opens, and the isAlive check
        // skips opening it if the fragment is no longer alive by then.
        inputPassword.postDelayed({
            if (!isAlive) return@postDelayed
            KeyBoardUtil.openKeybord(
                inputPassword,
                activity
            )
        }, 300)


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        //setPassword==ture跳转到设置密码界面输入密码，否则一切为登录验证规则
        fun newInstance(setPass: Boolean = true, forget: Boolean = false) =
            InputPasswordFragment().apply {
                // These keys must match the ones read by isSetPassword and initView; calling
                // newInstance() with no arguments gives set-password mode with forget off.
                arguments = Bundle().apply {
                    putBoolean("setPassword", setPass)
                    putBoolean("forget", forget)
                }
            }
    }
}
