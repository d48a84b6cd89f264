/*
 * Runs the nickname step of sign-up. When Complete is tapped, the typed name is checked with the
 * server, unless it equals the nickname already held in the shared LoginActivity.registerData map.
 * The account is then registered from that map, and the returned credentials are used to log in to
 * the IM SDK through YxUtil. Only after the IM login succeeds is the user handed to UserManager
 * and sent on to VipRecommendActivity. loadingDialog is created in registerUser and dismissed by
 * the later success and failure callbacks.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.CheckNickName
import com.zalrorel.winkchat.model.beans.RegisterResult
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.login.VipRecommendActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InputNickFragment : NewBaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_input_nick

    /**
     * Null until registerUser first runs; kept as a field so the asynchronous callbacks can
     * dismiss the same dialog.
     */
    private var loadingDialog: Dialog? = null

    override fun initView(rootView: View) {
        super.initView(rootView)
        val back = requireView().findViewById<ImageView>(R.id.back)
        back.drawable.isAutoMirrored = true
        // Clicks within 500 ms of the previous one are dropped, so a double tap cannot pop the
        // back stack twice.
        back.setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the handler still goes on to its action.
                if (v==null) uploadNullPointerException()
                activity!!.onBackPressed()
            }

        })
        requireView().findViewById<TextView>(R.id.help).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v==null) uploadNullPointerException()
                activity!!.run {
                    val intent = Intent(this, UserFeedbackActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        // Debounced like the other buttons, which limits duplicate check or register requests from
        // fast repeated taps.
        requireView().findViewById<Button>(R.id.complete).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v==null) uploadNullPointerException()
                val inputNick = requireView().findViewById<EditText>(R.id.inputNick)!!
                // The comparison uses the raw text without trimming. A prefilled "Bob" left
                // unchanged skips the server check, while "Bob " goes through it.
                if ((inputNick.text).toString() == LoginActivity.registerData["nickName"]) {
                    registerUser()
                } else {
                    iPost.checkUserName(
                        LoginActivity.registerData["registerToken"],
                        LoginActivity.registerData["phoneNo"].toString(),
                        inputNick.text.toString()
                    ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<CheckNickName>(this@InputNickFragment as INetObserver) {
                            override fun onSuccess(result: CheckNickName) {
                                // A duplicate name only shows a toast; registerData is left
                                // unchanged and no registration starts.
                                if (result.exist) {
                                    activity?.let { justFirebaseEvent(it,"Nick_Fail")}
                                    showCustomToast(R.string.Error_NameDuplicated.toText())
                                } else {
                                    activity?.let { justFirebaseEvent(it,"Nick_pass")}
                                    // This must be stored before registerUser runs, because
                                    // registerUser reads nickName from the map rather than from
                                    // the field. The value is stored untrimmed.
                                    LoginActivity.registerData.put("nickName", inputNick.text.toString())
                                    registerUser()
                                }
                            }
                        })
                }
            }
        })
        val inputNick = requireView().findViewById<EditText>(R.id.inputNick)
        // The field is prefilled with the earlier nickname, or left empty when none is stored.
        inputNick.setText(LoginActivity.registerData["nickName"] ?: "")
        // The watcher is added after setText, so the prefill does not trigger it. The button's
        // starting enabled state therefore comes from the layout.
        inputNick.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val complete = requireView().findViewById<Button>(R.id.complete)
                val inputNick = requireView().findViewById<EditText>(R.id.inputNick)
                // The button is enabled only when the trimmed text is non-empty. For example, "  "
                // keeps it disabled, while " a" enables it.
                complete.isEnabled = inputNick.text.toString().trim().isNotEmpty()
            }

        })
        context?.actionEvent("show_registe_nick", "页面名称" - "填写昵称页面")
    }

    /**
     * 注册用户
     */
    private fun registerUser() {
        // The dialog is made non-cancelable next, so the user cannot dismiss it while registration
        // and IM login are still pending.
        loadingDialog = DialogUtil.showLoadingDialog(
            context,
            getString(R.string.Login_logging)
        )
        loadingDialog?.setCancelable(false)
        val registerData = LoginActivity.registerData
        // Every field is read from the shared map that earlier sign-up steps filled. A device
        // description is also sent as JSON.
        iPost.register(
            registerData["registerToken"],
            registerData["nickName"],
            registerData["phoneNo"].toString(),
            registerData["gender"],
            registerData["avatarId"], JSON.toJSONString(YxUtil.getInstance().inputDevice),
            registerData["birthday"]
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<RegisterResult>(this@InputNickFragment as INetObserver) {
                override fun onSuccess(result: RegisterResult) {
                    // The registration coin value is cached under a key built from the new user's
                    // id, such as "42_register_coin".
                    CacheManager.put(
                        "${result.reg_user.user.id}_register_coin",
                        result.signup.register_coin
                    )
                    // The auth token is copied onto reg_user before that object is passed to
                    // UserManager.loginSuccess.
                    result.reg_user.serverToken = result.auth.token
                    // The IM login uses the userid and nim_token returned by registration. A
                    // failure here leaves the user registered but not logged in locally.
                    YxUtil.getInstance().logIn(LoginInfo(result.reg_user.userid, result.reg_user.nim_token))
                        .setCallback(object :
                            RequestCallback<Any> {

                            override fun onSuccess(param: Any?) {
                                // Errors from loginSuccess or from starting the activity are
                                // uploaded instead of crashing. The dialog is dismissed first, so
                                // it is already closed if something later throws.
                                try {
                                    loadingDialog?.dismiss()
                                    UserManager.getInstance().loginSuccess(result.reg_user)
                                    activity?.run {
                                        startActivity(Intent(this, VipRecommendActivity::class.java))
                                        // This activity is finished so that back does not return
                                        // to the sign-up screens.
                                        finish()
                                    }
                                } catch (e: Exception) {
                                    e.upload()
                                }
                            }

                            override fun onFailed(code: Int) {
                                loadingDialog?.dismiss()
                                // The SDK's failure code is appended to the message, for example
                                // "…：302".
                                showCustomToast(R.string.Login_Failed.toText()+"："+code)
                            }

                            override fun onException(exception: Throwable?) {
                                loadingDialog?.dismiss()
                                showCustomToast(R.string.Login_Error.toText())
                                // An unexpected IM SDK exception is reported to Bugly after the
                                // user is shown a generic error.
                                CrashReport.postCatchedException(exception)
                            }
                        })

                }

                override fun onComplete() {
                    super.onComplete()
                }

                // Base handling runs first, then the dialog is closed. The meaning of the false
                // return value is defined by NetResult.
                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    loadingDialog?.dismiss()
                    return false
                }
            })
    }

    /**
     * Only the base cleanup runs here; loadingDialog is not dismissed at this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
