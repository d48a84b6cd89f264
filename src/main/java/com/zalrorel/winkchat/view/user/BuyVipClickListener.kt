/*
 * Opens the VIP purchase dialog on a click, after logging the click_vip_pay actionEvent and a
 * Firebase event, and passes the activity's mId along.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus

class BuyVipClickListener(private val v: View, private val time: Int, private val activity: VIPActivity) :
    OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.actionEvent("click_vip_pay", "对象所在页面" - "VIP权益弹窗")
        activity.justFirebaseEvent("VIP_click_buybutton")
        // When the dialog's callback runs, getVipInfo fetches the page data again.
        VIPDialog.show(activity, activity.mId) { activity.getVipInfo() }
    }
}
