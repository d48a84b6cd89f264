/*
 * Runs one third-party sign-in (Facebook, Twitter or Google) and hands the result back through a
 * callback stored on the companion. Callers go through the companion's startActivity, which
 * records the chosen media and callback before launching. onCreate then reads media to pick one
 * provider flow. Google results arrive in onActivityResult under GOOGLE_SIGN_IN, and every result
 * is also forwarded to the Facebook and Twitter handlers. Successful flows call resultListener
 * with (token, message, user id) and close, while the currShow flag blocks a second launch until
 * onFinish clears it.
 */
package com.zalrorel.winkchat.view.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.tencent.bugly.crashreport.CrashReport
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.umeng.socialize.bean.SHARE_MEDIA

class OtherLoginActivity : BaseActivity() {
    private var googleSignInClient: GoogleSignInClient? = null
    private var twitterAuthClient: TwitterAuthClient? = null
    private var fbCallbackManager: CallbackManager? = null
    private var fbManager: LoginManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this, true)
        super.onCreate(savedInstanceState)
        // media is whatever the last startActivity call stored; null closes the screen at once,
        // and values other than the three listed start no login.
        when (media) {
            null -> finish()
            SHARE_MEDIA.FACEBOOK -> {
                fbLogin()
            }
            SHARE_MEDIA.TWITTER -> {
                twitterLogin()
            }
            SHARE_MEDIA.GOOGLEPLUS -> {
                googleLogin()
            }
            else -> {
            }
        }
    }

    private fun googleLogin() {
        // 配置登陆参数,此处为默认参数请求email地址和用户信息
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()
        //通过GoogleSignInOptions构建出一个客户端
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        //获取signInIntent，并通过其去启动Activity
        val signInIntent = googleSignInClient!!.signInIntent

        startActivityForResult(signInIntent, GOOGLE_SIGN_IN)
    }

    private fun twitterLogin() {
        twitterAuthClient = TwitterAuthClient()
        twitterAuthClient!!.cancelAuthorize()
        twitterAuthClient!!.authorize(this, TwitterLoginCallback(this))
    }

    private fun fbLogin() {
        val token = AccessToken.getCurrentAccessToken()
        // An already active Facebook token is passed straight to the listener with an empty
        // message, skipping the login screen.
        if (AccessToken.isCurrentAccessTokenActive()) {
            resultListener?.invoke(token.token, "", token.userId)
            finish()
            return
        }
        fbManager = LoginManager.getInstance()
        fbCallbackManager = CallbackManager.Factory.create()
        /*设置登录的默认受众群体（仅供Facebook使用）：FRIENDS（朋友的目标朋友）推荐公开（大多数应用）和SELF（仅供自己使用）*/
        fbManager!!.defaultAudience = DefaultAudience.FRIENDS
        //设置登录行为，NATIVE_WITH_FALLBACK：系统SSO失败转为web oauth对话框方式
        fbManager!!.loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK
        // "rerequest" asks Facebook to show the permission dialog again for permissions the user
        // declined earlier.
        fbManager!!.authType = "rerequest"
        // 登陆回调
        fbManager!!.logIn(this, ArrayList<String>())
        // Registering after logIn still works, because the callback only fires once
        // onActivityResult forwards the result to fbCallbackManager.
        fbManager!!.registerCallback(fbCallbackManager!!, FacebookLoginCallback(this))

    }

    override fun onFinish() {
        // Clearing currShow here is what lets the companion's startActivity launch this screen
        // again.
        currShow = false
        fbManager?.unregisterCallback(fbCallbackManager!!)
        twitterAuthClient = null
        super.onFinish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            GOOGLE_SIGN_IN -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    val account = task.getResult(ApiException::class.java)
                    val id = account?.id ?: ""
                    val idToken = account?.idToken ?: ""
                    // Both values must be non-empty; otherwise the failure toast shows and the
                    // activity closes 3000 ms later, the same path as an ApiException.
                    if (!id.isNullOrEmpty() && !idToken.isNullOrEmpty()) {
                        resultListener?.invoke(idToken, "", id)
                        finish()
                    } else {
                        showCustomToast(R.string.Settings_FailedAuthorization.toText())
                        HandlerPool.postDelayed(3000) {
                            finish()
                        }
                    }
                } catch (e: ApiException) {
                    CrashReport.postCatchedException(e);
                    showCustomToast(R.string.Settings_FailedAuthorization.toText())
                    HandlerPool.postDelayed(3000) {
                        finish()
                    }
                }
            }
        }
        // These calls run for every request code, including GOOGLE_SIGN_IN; without them the
        // Facebook and Twitter callbacks would not receive the login result.
        fbCallbackManager?.onActivityResult(requestCode, resultCode, data)
        twitterAuthClient?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun useSetScreenPortrait(): Boolean {

        return false
    }

    override fun getLayoutId(): Int {
        return 0
    }

    /**
     * Back is ignored without calling super, so the user cannot dismiss the screen mid-login.
     */
    override fun onBackPressed() {
    }

    override fun isUseDefaultTheme(): Boolean = false

    companion object {
        /**
         * Shared by every launch; each accepted startActivity call replaces it, so the most recent
         * caller receives the result.
         */
        internal var resultListener: ((token: String, msg: String, userId: String) -> Unit)? = null
        private var currShow = false
        private var media: SHARE_MEDIA? = null
        const val GOOGLE_SIGN_IN = 4096
        fun startActivity(
            context: Context,
            media: SHARE_MEDIA,
            resultListener: ((token: String, msg: String, userId: String) -> Unit)
        ) {
            // While a previous launch is still showing, further calls are dropped and their
            // listener is never stored.
            if (currShow) {
                return
            }
            currShow = true
            Companion.media = media
            Companion.resultListener = resultListener
            val intent = Intent(context, OtherLoginActivity::class.java)
            context.startActivity(intent)
        }
    }


}
