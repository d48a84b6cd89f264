/*
 * Handles tvOpen for non-members: logs click_vip_pay and opens VIPDialog with the activity's mId,
 * calling getVipInfo when the dialog's callback runs; unlike BuyVipClickListener it sends no
 * Firebase event.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus

class VipInfoPayClickListener(private val v: View, private val time: Int, private val activity: VIPActivity) :
    OnPreventRepeatedClickListener(time) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        activity.actionEvent("click_vip_pay", "对象所在页面" - "VIP权益弹窗")
        VIPDialog.show(activity, activity.mId) {
            activity.getVipInfo()
        }
    }
}
