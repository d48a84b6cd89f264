/*
 * Settings screen that registers itself as presenter for its layout's click bindings, fills in the
 * row labels and sends each tap to a sub-screen or an action. On creation, the cache size is
 * computed on the shared single-thread executor and posted back to the UI thread. The update and
 * language rows get their own repeat-guarded click listeners. onResume re-reads the teenager-safe
 * preference every time the screen comes back. onClick handles back, logout after a confirmation
 * dialog, clearing the two cache folders on a worker thread, and opening the other settings
 * screens.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.ActivitySettingBinding
import com.zalrorel.winkchat.listener.Presenter
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.FileUtil
import com.zalrorel.winkchat.utils.PayUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.getVersionCode
import com.zalrorel.winkchat.utils.getVersionName
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.iwidget.SelectView
import com.zalrorel.winkchat.view.user.TeenagerSafeStateActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.concurrent.thread

class SettingActivity : BaseBindActivity<ActivitySettingBinding>(), Presenter {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun isUseDefaultTheme(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        // Both the page binding and the title-bar binding get this activity as presenter, so their
        // click bindings land in onClick below.
        mBinding.presenter = this
        mBinding.msgTitleLayout.presenter = this

        init()
    }

    private fun init() {
        mBinding.msgTitleLayout.title.text = R.string.Profile_Setting.toText()
        mBinding.msgTitleLayout.rightContent.visibility = View.GONE

        // Compute the cache size off the main thread and show it on the clear-cache item
        PayUtil.singleThreadExecutor.submit(Runnable {
            // The total covers the app cache directory plus the external winkchat/nim folder,
            // which are the same two paths the sv_4 tap deletes.
            val cacheSize =
                FileUtil.formatFileSize(FileUtil.getFileSize(cacheDir) + FileUtil.getFileSize(
                    File(
                        Environment.getExternalStorageDirectory(),
                        "/winkchat/nim"
                    )
                ))
            // The label is written on the UI thread because this block runs on the executor's
            // worker thread.
            runOnUiThread {
                findViewById<SelectView>(R.id.sv_4).tvRight.text = cacheSize
            }
        })

        getVersionCode()
        // If getVersionName returns "1.2.0", the row shows "V1.2.0".
        findViewById<SelectView>(R.id.vUpdate).tvRight.text = "V${getVersionName()}"
        // The update row and the language row each use a listener built with 500, and their work
        // happens in onPreventClick.
        findViewById<SelectView>(R.id.vUpdate).setOnClickListener(object : OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                this@SettingActivity.showLoading()
                UpdateUtil.checkUpdate {
                    // The check may answer after the screen has begun to close, so nothing further
                    // is done then.
                    if (isFinishing) return@checkUpdate
                    dismissLoading()
                    if(it?.description == "NOT_FOUND") { // 当前已是最新版本
                        getString(R.string.Settings_LatestVersion).showToast()
                        return@checkUpdate
                    }
                    // A reply without a result and without the NOT_FOUND description ends here
                    // silently, with loading already dismissed.
                    if (it?.result == null) return@checkUpdate
                    // With a server version_code of 12 and a local one of 11, the update flow
                    // starts. If both are 11, the latest-version toast is shown instead.
                    if (it.result.version_code > getVersionCode()) { // now version < server version
                        UpdateUtil.setVersion(it.result, this@SettingActivity)
                    }else {
                        getString(R.string.Settings_LatestVersion).showToast()
                    }
                }
            }

        })
        findViewById<SelectView>(R.id.svSettingLanguage).setOnClickListener(object :
            OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(Intent(this@SettingActivity, SettingLanguageActivity::class.java))
            }
        })
        // Each of the seven rows has its ivLine divider made invisible. INVISIBLE still keeps the
        // space the divider takes up.
        findViewById<SelectView>(R.id.sv_1).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.sv_2).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.sv_3).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.sv_4).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.svSettingLanguage).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.sv_teenager_safe).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
        findViewById<SelectView>(R.id.vUpdate).findViewById<ImageView>(R.id.ivLine).visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume, so coming back from TeenagerSafeStateActivity shows the current
        // state. Any non-empty stored value shows "已开启", while a null or empty value shows "未开启".
        findViewById<SelectView>(R.id.sv_teenager_safe).tvRight.text =
            if ((SPUtil.readString("teenager_safe_file", "teenager_safe_pwd_key")?.length
                    ?: 0) > 0
            ) "已开启" else "未开启"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.navi_back -> finish()
            R.id.logout -> {
                // The logout request is sent only from the dialog's confirm listener.
                showIosDialog(R.string.Setting_LogoutTip.toText(), R.string.Setting_LogoutMessage.toText(), R.string.Common_Sure.toText(), listener = {
                    iPost.logout().subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(object :NetResult<Boolean>(this){
                        override fun onSuccess(bean: Boolean?) {

                        }

                        override fun onError(code: Int, e: Throwable): Boolean {
                            super.onError(code, e)
                            return false
                        }

                        // Room teardown and user exit run in onComplete after the base handling,
                        // not in onSuccess.
                        override fun onComplete() {
                            super.onComplete()
                            // The safe calls skip killMe when there is no room instance or
                            // enter/exit manager.
                            RoomInfoManager.getInstance()?.roomEnterAndExitManager?.killMe()
                            UserManager.getInstance().exit()
                        }

                    })
                })
            }
            R.id.sv_4 -> {
                // The loading indicator stays up until both folder deletions finish on the
                // background thread.
                showLoading()
                thread {
                    FileUtil.deleteFolderFile(cacheDir.absolutePath, true)
                    FileUtil.deleteFolderFile("${Environment.getExternalStorageDirectory().absolutePath}/winkchat/nim", true)
                    runOnUiThread {
                        dismissLoading()
                    }
                }

            }
            // The remaining rows each open their own settings screen and pass no extras.
            R.id.sv_1 -> {
                startActivity(Intent(this, SettingAccountBindActivity::class.java))
            }
            R.id.sv_2 -> {
                startActivity(Intent(this, SettingNoticeActivity::class.java))
            }
            R.id.sv_3 -> {
                startActivity(Intent(this, SettingPrivacyActivity::class.java))
            }
            R.id.sv_teenager_safe -> {
                startActivity(Intent(this, TeenagerSafeStateActivity::class.java))
            }
        }
    }


}
