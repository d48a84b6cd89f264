/*
 * Presents the sign-in choices (agreement and privacy pages, phone number, and third-party
 * providers) and turns a finished provider sign-in into either a new registration or a login.
 * `initView` wires every button. The provider buttons hand their credentials to `otherLogin`,
 * which posts them to the server. The server reply then decides whether the host activity moves on
 * to `SelectGenderFragment` or calls `LoginActivity.login`. `switchEnv` lets the user pick a
 * server environment from `BuildConfig.ALL_ENV`, stores the choice, then resets the socket,
 * pending requests and static configuration.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Intent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.BuildConfig
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.ThirdSign
import com.zalrorel.winkchat.model.beans.initStaticConfig
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.socket.SocketManage
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.env
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.login.OtherLoginUtil
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.tendcloud.tenddata.TDAccount
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginTypeFragment : NewBaseFragment() {
    /**
     * Account type of the provider button tapped most recently. It starts as anonymous, and each
     * provider click overwrites it right after starting that provider's sign-in.
     */
    private var loginType = TDAccount.AccountType.ANONYMOUS

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_type
    }

    /**
     * Every lookup here uses `view!!`, so this must run only after the fragment's view exists. The
     * sub-buttons set up in `initOtherLogin` are handled last.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        view!!.findViewById<TextView>(R.id.userAgreement)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is only reported here. The handler still carries on, because
                    // nothing in it reads `v`.
                    if (v == null) uploadNullPointerException()
                    // Opens the in-app HTML screen, passing the page title and address as extras.
                    // The privacy button below does the same with its own title and query
                    // parameter.
                    activity!!.startActivity(
                        Intent(activity!!, HtmlActivity::class.java)
                            .putExtra(HtmlActivity.def_title_key, R.string.AboutUs_UserTips.toText())
                            .putExtra(
                                HtmlActivity.open_url_key,
                                "https://assets.chat-app.example/h5/home/Agreement.html?type=1"
                            )
                    )
                }
            })
        view!!.findViewById<TextView>(R.id.privacyPolicy)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    activity!!.startActivity(
                        Intent(activity!!, HtmlActivity::class.java)
                            .putExtra(HtmlActivity.def_title_key, R.string.AboutUs_Privacy.toText())
                            .putExtra(
                                HtmlActivity.open_url_key,
                                "https://assets.chat-app.example/h5/home/Agreement.html?type=2"
                            )
                    )
                }
            })

        view!!.findViewById<View>(R.id.googleBg)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // Starts the provider's sign-in; when it returns token, secret and openId, the
                    // lambda forwards them to `otherLogin` with this provider's platform code.
                    // Each provider button in this file passes its own code.
                    OtherLoginUtil.login(activity!!, SHARE_MEDIA.GOOGLEPLUS) { token, secret, openId ->
                        otherLogin(27, token, secret, openId)
                    }
                    loginType = TDAccount.AccountType.TYPE2
                }
            })
        view!!.findViewById<View>(R.id.phoneBg)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // The transaction needs the host activity, so a detached fragment simply
                    // ignores the tap. The back-stack entry lets Back return to this screen, and
                    // `commitAllowingStateLoss` lets the commit run even after the activity's
                    // state has been saved.
                    if (activity != null) {
                        activity!!.supportFragmentManager.beginTransaction()
                            .addToBackStack(InputPhoneNumFragment::class.java.simpleName)
                            .replace(R.id.container, InputPhoneNumFragment(), InputPhoneNumFragment::class.java.simpleName)
                            .commitAllowingStateLoss()
                    }
                }
            })
        view!!.findViewById<View>(R.id.facebookBg)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // The analytics event is sent only while a context is attached; the sign-in
                    // below runs either way.
                    context?.let { justFirebaseEvent(it, "FB_login") }
                    OtherLoginUtil.login(activity!!, SHARE_MEDIA.FACEBOOK) { token, secret, openId ->
                        otherLogin(16, token, secret, openId)
                    }
                    loginType = TDAccount.AccountType.TYPE1
                }
            })
        // The Facebook group is shown only when `checkBrowser` reports true for the Facebook app
        // package; otherwise it is GONE and the button cannot be tapped.
        view!!.findViewById<Group>(R.id.facebook).setVisibility(
            if (checkBrowser(context!!, "com.facebook.katana")) View.VISIBLE
            else View.GONE
        )

        initOtherLogin()
    }

    /**
     * Sets the visibility of the secondary provider icons and attaches their click handlers. The
     * section title and `other_login_layout` are then shown only if at least one icon is visible.
     */
    private fun initOtherLogin() {
        val twitter = view!!.findViewById<ImageView>(R.id.twitter)
        twitter.visibility = if (checkBrowser(context!!, "com.twitter.android")) VISIBLE else GONE
        // QQ, WeChat and Weibo are forced to GONE here. Their listeners below stay attached but
        // cannot fire while hidden, so Twitter is the only icon that can appear.
        val qq = view!!.findViewById<ImageView>(R.id.qq).apply { visibility = GONE }
        val wx = view!!.findViewById<ImageView>(R.id.wx).apply { visibility = GONE }
        val wb = view!!.findViewById<ImageView>(R.id.weibo).apply { visibility = GONE }

        /**
         * Twitter登录
         */
        twitter.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Records the click through `actionEvent` with a label for this provider before
                // the sign-in starts; the QQ handler does the same with its own label.
                context?.let { actionEvent(it, "click_login_registe_mode", minus("登录方式", "twitter")) }
                OtherLoginUtil.login(activity!!, SHARE_MEDIA.TWITTER) { token, secret, openId ->
                    otherLogin(17, token, secret, openId)
                }
                loginType = TDAccount.AccountType.TYPE3
            }
        })

        /**
         * QQ登录
         */
        qq.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                context?.let { actionEvent(it, "click_login_registe_mode", minus("登录方式", "QQ")) }
                OtherLoginUtil.login(activity!!, SHARE_MEDIA.QQ) { token, secret, openId ->
                    otherLogin(4, token, secret, openId)
                }
                loginType = TDAccount.AccountType.QQ
            }
        })

        /**
         * 微信登录
         */
        wx.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                context?.let { justFirebaseEvent(it, "Wechat_login") }
                OtherLoginUtil.login(activity!!, SHARE_MEDIA.WEIXIN) { token, secret, openId ->
                    otherLogin(1, token, secret, openId)
                }
                loginType = TDAccount.AccountType.WEIXIN
            }
        })

        /**
         * 微博登录
         */
        wb.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                context?.let { justFirebaseEvent(it, "WB_login") }
                OtherLoginUtil.login(activity!!, SHARE_MEDIA.SINA) { token, secret, openId ->
                    otherLogin(0, token, secret, openId)
                }
                loginType = TDAccount.AccountType.SINA_WEIBO
            }
        })

        // The sum equals `GONE * 4` only when all four icons are GONE, since no visibility
        // constant exceeds GONE. With Twitter VISIBLE (0) and the rest GONE (8 each), the sum is
        // 24, not 32, so the group is shown.
        view!!.findViewById<Group>(R.id.loginTitleViews).also {
            it.visibility =
                if (twitter.visibility + qq.visibility + wx.visibility + wb.visibility == GONE * 4) GONE
                else VISIBLE
        }.visibility.let {
            // The layout takes exactly the visibility just given to the title group, so the two
            // are always shown or hidden together.
            view!!.findViewById<LinearLayout>(R.id.other_login_layout).visibility = it
        }
    }

    @Suppress("DEPRECATION")
    fun otherLogin(plat: Int, token: String, secret: String, openId: String) {
        // Passing `false` and `setCancelable(false)` keeps the dialog up until a callback
        // dismisses it. If no activity is attached, the dialog is skipped but the request is still
        // sent.
        activity?.showLoading(getString(R.string.Login_logging), false)?.setCancelable(false)
        // The request runs on the IO scheduler, and results are observed on the Android main
        // thread so the callbacks can touch views and fragment transactions.
        iPost.otherLogin(
            plat, token, openId, secret,
            JSON.toJSONString(YxUtil.getInstance().inputDevice)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<ThirdSign>(this) {
                override fun onSuccess(result: ThirdSign?) {
                    // The cast requires a non-null result; a null one makes it throw before any
                    // branch runs.
                    val data = result as ThirdSign
                    // `register` true means a new account is needed. Third-party profile data is
                    // stashed and the user is sent to pick a gender instead of being logged in.
                    if (data.register) {
                        dismissLoading()
                        activity?.apply {
                            // `registerData` is reached through the `LoginActivity` class, not an
                            // instance, so these values live beyond this fragment. The avatar is
                            // stored as a JSON string of `default_photo`.
                            LoginActivity.registerData.apply {
                                put("avatar", JSONObject.toJSONString(data.third_user.default_photo))
                                put("registerToken", data.third_user.reg_token)
                                put("phoneNo", data.third_user.phone_no)
                            }
                            supportFragmentManager.beginTransaction()
                                .addToBackStack(SelectGenderFragment::class.java.simpleName)
                                .replace(
                                    R.id.container,
                                    SelectGenderFragment(),
                                    SelectGenderFragment::class.java.simpleName
                                )
                                .commitAllowingStateLoss()
                        }
                    } else {
                        (activity as? LoginActivity)?.login(data.auth.token)
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    // Dismissing here is needed because the dialog was made non-cancelable;
                    // without it a failed request would leave the screen blocked.
                    dismissLoading()
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    /**
     * Lets the user choose a server environment from a bottom list. The stored choice is marked
     * with a leading asterisk, and picking an entry re-points the socket, requests and static
     * config.
     */
    fun switchEnv() {
        val dialog = BottomListDialog(context!!)
        val customEnv: String? = CacheManager.get("custom_env")
        // environment names, the part before "|"
        val list = BuildConfig.ALL_ENV.map { it.split("|")[0] }
        // A missing or empty stored value means no environment is marked; every item shows just
        // its name.
        if (customEnv == null || customEnv.isEmpty()) {
            dialog.setItemList(BuildConfig.ALL_ENV.map { it.split("|")[0] })
        } else {
            dialog.setItemList(BuildConfig.ALL_ENV.map {
                val split = it.split("|")[0]
                // Only the name parts are compared. For example, entries "dev|a" and "prod|b" with
                // stored "dev|a" display as "*dev" and "prod".
                if (split == customEnv.split("|")[0]) {
                    "*" + split
                } else {
                    split
                }
            })
        }
        dialog.setCallback(object : BottomListDialog.Callback {
            override fun onItemClick(i: Int) {
                // The tapped index maps directly into `BuildConfig.ALL_ENV`, because the displayed
                // list keeps its order and length.
                when (i) {
                    in 0 until list.size -> {
                        // The full entry, not only the name, is applied and cached. That is why
                        // the marker comparison above splits the stored value at "|" too.
                        env(BuildConfig.ALL_ENV[i])
                        CacheManager.put("custom_env", BuildConfig.ALL_ENV[i])
                    }
                    list.size -> {
                        env(BuildConfig.ALL_ENV[i])
                        CacheManager.remove("custom_env")
                    }
                }
                // These steps run after every item tap: the socket switches its connection info,
                // cached requests are cleared and a confirmation toast is shown.
                SocketManage.getSocket().switchConnectInfo()
                PostRequest.clearRequest()
                showToast("环境切换成功")
                // Both the in-memory static config and its cached copy are dropped before
                // reloading. This way `initStaticConfig(true)` cannot reuse data from the previous
                // environment; the reload runs on the cache thread pool instead of the main
                // thread.
                StaticConfig.get = null
                CacheManager.remove("static_config")
                ThreadPool.submitToCacheThreadPool { initStaticConfig(true) }
            }
        })
        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
