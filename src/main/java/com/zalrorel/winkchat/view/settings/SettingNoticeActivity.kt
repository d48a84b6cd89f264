package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.widget.Switch
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfoBean
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.BaseActivity

/**
 * The notification switches (messages, calls, system notices). They start from the signed-in
 * user's settings, and each change is saved at once with all three.
 */
class SettingNoticeActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_setting_notice

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = UserManager.getInstance().userInfo
        val setting = user?.notify_setting ?: UserInfoBean.ResultBean.NotifySettingBean().apply {
            msg = 1
            call = 1
            sys = 1
            user?.notify_setting = this
        }
        val swMsg = findViewById<Switch>(R.id.swMsg)
        val swCall = findViewById<Switch>(R.id.swCall)
        val swSys = findViewById<Switch>(R.id.swSys)
        swMsg.isChecked = setting.msg == 1
        swCall.isChecked = setting.call == 1
        swSys.isChecked = setting.sys == 1
        val save = { ->
            setting.msg = if (swMsg.isChecked) 1 else 0
            setting.call = if (swCall.isChecked) 1 else 0
            setting.sys = if (swSys.isChecked) 1 else 0
            PostRequest.setNotify(setting.msg, setting.call, setting.sys)
        }
        swMsg.setOnCheckedChangeListener { _, _ -> save() }
        swCall.setOnCheckedChangeListener { _, _ -> save() }
        swSys.setOnCheckedChangeListener { _, _ -> save() }
    }
}
