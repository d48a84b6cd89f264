/*
 * Reads the current user's notify setting and shows it on three switches. On any switch change it
 * writes all three values back into that setting object and posts them in one request.
 */
package com.zalrorel.winkchat.view.settings

import android.os.Bundle
import android.widget.CompoundButton
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfoBean
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_setting_notice.*

/**
 * The notification switches for messages, calls and system notices. Each toggle is kept in the
 * cached user's notify_setting and the three are sent together.
 */
class SettingNoticeActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting_notice

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = UserManager.getInstance().getUserInfo()
        // With no user, a fresh setting object is used and the assignment to user is skipped.
        val setting = user?.notify_setting ?: UserInfoBean.ResultBean.NotifySettingBean().also { user?.notify_setting = it }
        // Only 1 counts as on; any other value leaves the switch off.
        swMsg.isChecked = setting.msg == 1
        swCall.isChecked = setting.call == 1
        swSys.isChecked = setting.sys == 1
        // Attached only after the initial isChecked values are set, so opening the screen sends no
        // request.
        val listener = CompoundButton.OnCheckedChangeListener { _, _ ->
            setting.msg = if (swMsg.isChecked) 1 else 0
            setting.call = if (swCall.isChecked) 1 else 0
            setting.sys = if (swSys.isChecked) 1 else 0
            PostRequest.setNotify(setting.msg, setting.call, setting.sys)
        }
        swMsg.setOnCheckedChangeListener(listener)
        swCall.setOnCheckedChangeListener(listener)
        swSys.setOnCheckedChangeListener(listener)
        ivBack.setOnClickListener { finish() }
    }
}
