/*
 * Logs a click_give_vip actionEvent and then opens GiveVIPActivity; the event parameter is built
 * from two strings with the imported minus operator.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus

class GiveVipClickListener(private val v: View, private val time: Int, private val activity: VIPActivity) :
    OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.actionEvent("click_give_vip", "点击对象所在页面" - "VIP特权页面")
        activity.startActivity(Intent(activity, GiveVIPActivity::class.java))
    }
}
