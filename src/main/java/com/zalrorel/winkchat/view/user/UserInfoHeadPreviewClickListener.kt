/*
 * Opens the head preview screen for another user's avatar when clicked. It passes isSelf as false
 * and the big photo URL, or an empty string if the photo or its URL is missing. The screen is
 * started from the activity held by callback.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View

import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class UserInfoHeadPreviewClickListener(private val view: View, private val time: Int, interval: Int, private val userInfo: UserInfo, private val callback: UserInfoActivityUserInfoNetResult, private val result: UserInfo) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        val intent = Intent(callback.activity, HeadPreviewActivity::class.java)
        intent.putExtra("isSelf", false)
        intent.putExtra("url", userInfo.photo?.big_url ?: "")
        callback.activity.startActivity(intent)
    }

}
