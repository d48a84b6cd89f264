/*
 * Runs the phone-number step of login: it picks a country dialing prefix (the cached country, or a
 * default built from embedded JSON) and checks the full number with the server. It then swaps in
 * the next step. Click listeners guard against rapid repeated taps and drive the flow. The shared
 * LoginActivity.registerData map carries the combined number to later fragments. Login type 1
 * leads to the verification-code fragment and type 2 to the password fragment. Choosing a country
 * in SelectCountryActivity updates the prefix through showCountryInfo.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.model.beans.LoginType
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.settings.SelectCountryActivity
import com.zalrorel.winkchat.view.web.HtmlActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InputPhoneNumFragment : NewBaseFragment() {

    /**
     * Dialing prefix digits without the plus sign. It is prepended to the typed number when the
     * request is built and is replaced whenever showCountryInfo runs.
     */
    private var code = "86"

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Empties the shared registration map before the base class runs, so values from an
        // earlier attempt do not carry into this one.
        LoginActivity.registerData.clear()
        super.onCreate(savedInstanceState)
    }

    override fun initView(root: View) {
        super.initView(root)

        // Uses the country saved under "login_country" when there is one. Otherwise it parses the
        // hard-coded JSON, so readCache is non-null before the forced unwrap below.
        var readCache = CacheManager.get("login_country", CountryBean::class.java)
        if (null == readCache) {
            readCache = Gson().fromJson("{\"code\":86,\"en\":\"China\",\"locale\":\"CN\",\"t_zh\":\"中國\",\"sc\":\"中国\"}", CountryBean::class.java)
        }
        code = readCache!!.code
        showCountryInfo(readCache)

        // Both legal links open HtmlActivity with a localized title and a page address; they
        // differ only in the title string and the type query value (1 here, 2 for privacy).
        requireView().findViewById<TextView>(R.id.userAgreement).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                val context: Context = activity!!
                context.startActivity(Intent(context, HtmlActivity::class.java)
                        .putExtra(HtmlActivity.def_title_key, R.string.AboutUs_UserTips.toText())
                        .putExtra(HtmlActivity.open_url_key, "https://assets.example/h5/home/Agreement.html?type=1"))
            }
        })

        requireView().findViewById<TextView>(R.id.privacyPolicy).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                val context: Context = activity!!
                context.startActivity(Intent(context, HtmlActivity::class.java)
                        .putExtra(HtmlActivity.def_title_key, R.string.AboutUs_Privacy.toText())
                        .putExtra(HtmlActivity.open_url_key, "https://assets.example/h5/home/Agreement.html?type=2"))
            }
        })

        requireView().findViewById<EditText>(R.id.phoneNum).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // The login button is enabled only while the field holds at least one character.
                // The clear icon uses INVISIBLE rather than GONE, so it keeps its layout space
                // when hidden.
                requireView().findViewById<Button>(R.id.loginOrRegister).isEnabled = requireView().findViewById<EditText>(R.id.phoneNum).length() > 0

                requireView().findViewById<ImageView>(R.id.clearPhone).visibility = if (requireView().findViewById<EditText>(R.id.phoneNum).length() > 0) View.VISIBLE else View.INVISIBLE
            }
        })

        requireView().findViewById<Button>(R.id.loginOrRegister).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                context?.apply {
                    actionEvent("click_login_registe_mode", "登录方式" - "手机登录")
                }

                // Only the bare typed number is cached, for refilling the field later. The map
                // gets prefix plus number; for example, code "86" and typed "12345" give
                // "8612345".
                CacheManager.put("loginPhone", requireView().findViewById<EditText>(R.id.phoneNum).text.toString())

                LoginActivity.registerData["phoneNo"] = "$code${requireView().findViewById<EditText>(R.id.phoneNum).text}"
                // Makes the loading dialog non-cancelable until the request ends. onSuccess and
                // onError both dismiss it.
                activity?.showLoading()?.setCancelable(false)

                // Runs the login-type check on the IO scheduler and delivers the result on the
                // main thread, where the fragment transactions below must happen.
                iPost
                        .checkLoginType(LoginActivity.registerData["phoneNo"] as String)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<LoginType>(this@InputPhoneNumFragment) {
                            override fun onSuccess(data: LoginType) {
                                dismissLoading()
                                // Only types 1 and 2 navigate. Any other value just dismisses the
                                // loading dialog and leaves the user on this screen.
                                when (data.login_type) {
                                    1 -> {
                                        //跳转到验证码界面
                                        context?.apply {
                                            justFirebaseEvent("Verification_code_pass")
                                        }
                                        // Replaces the container content and adds the transaction
                                        // to the back stack, so pressing back returns to this
                                        // phone screen. commitAllowingStateLoss lets the commit go
                                        // through even after the activity has saved its state. The
                                        // response's data field is handed to the verification
                                        // fragment.
                                        activity?.supportFragmentManager?.beginTransaction()
                                                ?.addToBackStack(InputVerifyCodeFragment::class.java.simpleName)
                                                ?.replace(com.zalrorel.winkchat.store2.R.id.container, InputVerifyCodeFragment.newInstance(data.data)
                                                        , InputVerifyCodeFragment::class.java.simpleName)?.commitAllowingStateLoss()
                                    }

                                    2 -> {
                                        //跳转登录
                                        activity?.supportFragmentManager?.beginTransaction()
                                                ?.addToBackStack(InputPasswordFragment::class.java.simpleName)
                                                ?.replace(com.zalrorel.winkchat.store2.R.id.container, InputPasswordFragment.newInstance(false)
                                                        , InputPasswordFragment::class.java.simpleName)?.commitAllowingStateLoss()
                                    }
                                }
                            }

                            // Defers to NetResult's own error handling first, then closes the
                            // loading dialog opened before the request.
                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                dismissLoading()
                                return false
                            }

                            // Adds nothing beyond the base completion handling.
                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
            }
        });

        requireView().findViewById<ImageView>(R.id.clearPhone).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                requireView().findViewById<EditText>(R.id.phoneNum).setText("")
            }
        })

        requireView().findViewById<TextView>(R.id.prefix).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                // Falls back from the hosting activity to the fragment context and then to the
                // application object. When the result is not an Activity, the intent gets
                // FLAG_ACTIVITY_NEW_TASK, because Android requires that flag to start an activity
                // from a non-Activity context.
                val context = activity ?: context ?: SampleApplicationLike.getApp()
                val intent = Intent(context, SelectCountryActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // When the country picker returns, the serialized CountryBean under "bean" updates
                // both the stored code and the displayed prefix and flag.
                this@InputPhoneNumFragment.jumpForResult2(intent, true) { _, data -> showCountryInfo(data.getSerializableExtra("bean") as CountryBean) }
            }
        })
        // The text watcher is already attached, so refilling the field with the cached number on
        // the next line also enables the button and shows the clear icon.
        requireView().findViewById<TextView>(R.id.prefix).text = "+$code"
        //获取缓存的手机号码
        requireView().findViewById<EditText>(R.id.phoneNum).setText(CacheManager.get("loginPhone"))

        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                // Leaves back navigation to the activity, which pops this fragment or closes the
                // screen.
                activity?.onBackPressed()
            }
        });
        //设置返回按钮适配从右到左
        requireView().findViewById<ImageView>(R.id.back).drawable.setAutoMirrored(true)
    }

    /**
     * Keeps the code field and the visible prefix in step with the chosen country, and loads the
     * flag image for its locale.
     */
    private fun showCountryInfo(it: CountryBean) {
        code = it.code
        requireView().findViewById<TextView>(R.id.prefix).text = "+${it.code}"
        requireView().findViewById<ImageView>(R.id.prefixImg).loadGq(it.locale, false)
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
