/*
 * Hosts the login flow: a fresh start resets user, album and upload state and places
 * LoginTypeFragment, and login(token) performs the token-based sign-in. The companion holds
 * process-wide state. currShowThisPage blocks duplicate launches and is cleared again in finish()
 * and onDestroy(), jumpMeShouldAlert carries a message shown once on open, and registerData
 * collects registration fields under the key constants. login() caches the token and posts it with
 * device info, then signs into the YxUtil session, finishing only when that second step succeeds.
 */
package com.zalrorel.winkchat.view.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.manager.UploadVideoManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.LoginData
import com.zalrorel.winkchat.model.beans.UpdateBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.InitManager
import com.zalrorel.winkchat.view.LaunchActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.login.fragment.LoginTypeFragment
import com.zalrorel.winkchat.view.toast.IToast
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoginActivity : BaseActivity() {

    /**
     * Time of the last back press that showed the exit hint, in epoch milliseconds; it starts at
     * 0, so the first press always shows the hint.
     */
    private var lastTime: Long = 0

    companion object {
        var currShowThisPage: Boolean = false

        /**
         * Synchronized on the companion so two concurrent callers cannot both pass the flag check
         * and open two login screens.
         */
        @Synchronized
        fun startLoginPage(context: Activity) {
            if (currShowThisPage) {
                return
            }
            currShowThisPage = true
            context.startActivity(Intent(context, LoginActivity::class.java))
        }

        var jumpMeShouldAlert: String? = null
            set(value) {
                if (currShowThisPage && value != null) {
                    return
                }
                field = value
            }

        /**
         *保存用户注册填入的数据
         */
        val registerData = HashMap<String, String>()

        /**
         *用户注册参数
         */
        const val phoneNo = "phoneNo"
        const val registerToken = "registerToken"
        const val gender = "gender"
        const val nickName = "nickName"
        const val avatar = "avatar"
        const val avatarId = "avatarId"
        const val age = "age"
        const val birthday = "birthday"
    }

    override fun checkLogin() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only a fresh start wipes the registration fields; a recreation from saved state keeps
        // what the user has entered.
        if (savedInstanceState == null) registerData.clear()

        actionEvent(
            this@LoginActivity,
            "show_login",
            "页面名称".minus("登录")
        )
        if (RoomInfoManager.getInstance() != null) {
            RoomInfoManager.getInstance().roomEnterAndExitManager.killMe()
        }
        StatusBarUtil.darkMode(this, true)

        super.onCreate(savedInstanceState)
        jumpMeShouldAlert?.let {
            IToast.showCenter(this, it, 1)
            jumpMeShouldAlert = null
        }

        InitManager.umInit()

        // The state reset and fragment transaction run only on a fresh start, because after
        // recreation the fragment manager restores the existing fragment itself.
        if (savedInstanceState == null) {
            UserManager.getInstance().destroy(false)
            AlbumManager.getInstance().destroy()
            UploadVideoManager.getInstance().clearAll()
            supportFragmentManager.beginTransaction()
                .replace(com.zalrorel.winkchat.store2.R.id.container, LoginTypeFragment(), LoginTypeFragment::class.java.simpleName)
                .commit()
        }

        // Update notices arriving on the bus are passed to UpdateUtil together with the current
        // foreground activity; the subscription's Disposable goes to add().
        RxBus2.getInstance()
            .toObservable(UpdateBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    add(d)
                }


                override fun onNext(t: Any) {
                    try {
                        // A failed cast of the event or of the current activity throws here and is
                        // reported through onError instead of reaching the stream.
                        UpdateUtil.setVersion(t as UpdateBean, AppManager.getAppManager().currentActivity() as FragmentActivity)
                        LaunchActivity.updateBean = null
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                }

                override fun onComplete() {
                }
            })


        mainScope.launchIO {
            LanguageManager.checkLanguage(this@LoginActivity)
        }

    }


    private fun killProcess() {
        // Finishes every activity tracked by AppManager first, then ends the app's own process.
        AppManager.getAppManager().finishAllActivity() //杀掉所有的活动Activity，释放资源
        android.os.Process.killProcess(android.os.Process.myPid()) // 结束当前进程
    }


    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            // Example: a press at 5000 ms shows the hint and stores 5000; a press at 5600 is 600
            // ms later, under 1000, so the process is killed; a press at 6200 would show the hint
            // again.
            if (System.currentTimeMillis() - lastTime >= 1000) {
                showCustomToast(getString(R.string.App_PressOnceAgainExitApp))
                lastTime = System.currentTimeMillis()
            } else {
                killProcess()
            }

        } else {
            super.onBackPressed()
        }

    }

    private var loginDialog: android.app.Dialog? = null
    override fun finish() {
        super.finish()
        currShowThisPage = false
    }

    override fun onDestroy() {
        // Skipped during a configuration change so the registration fields survive the recreation,
        // matching the check in onCreate.
        if (!isChangingConfigurations) registerData.clear()
        super.onDestroy()
        loginDialog = null
        currShowThisPage = false
    }

    fun login(token: String) {
        // The loading dialog cannot be cancelled, so it stays until one of the callbacks below
        // dismisses it.
        showLoading(getString(R.string.Login_logging), false)?.setCancelable(false)
        // The token is cached before the request; every failure path below removes it again, so it
        // remains only after a full sign-in.
        CacheManager.put("http_token", token)
        iPost.login(token, JSON.toJSONString(YxUtil.getInstance().inputDevice)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<LoginData>(this) {
                    override fun onSuccess(response: LoginData?) {
                        // Second stage: userid and nim_token from the response log into the YxUtil
                        // session, and only its success closes this screen.
                        YxUtil.getInstance().logIn(LoginInfo(response!!.userid, response.nim_token)).setCallback(object : RequestCallback<LoginInfo> {
                            override fun onSuccess(param: LoginInfo?) {
                                dismissLoading()
                                finish()
                            }

                            override fun onFailed(code: Int) {
                                dismissLoading()
                                CacheManager.remove("http_token")
                            }

                            override fun onException(exception: Throwable?) {
                                dismissLoading()
                                CacheManager.remove("http_token")
                            }
                        })
                    }

                    // Runs the base handling first, then clears the loading dialog and the cached
                    // token as the other failure paths do.
                    override fun onError(code: Int, e: Throwable): Boolean {
                        super.onError(code, e)
                        dismissLoading()
                        CacheManager.remove("http_token")
                        return false
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

}
