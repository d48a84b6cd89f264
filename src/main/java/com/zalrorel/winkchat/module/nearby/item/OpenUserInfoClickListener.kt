/*
 * Opens UserInfoActivity for the author of the post shown in ActivePhotosActivity. The intent is
 * built through UserInfoActivity.Builder with bean.user_id as the account.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserInfoActivity

class OpenUserInfoClickListener(view: View, time: Int, interval: Int, val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The clicked view plays no part; only the activity's current bean decides which profile
        // opens.
        activity.startActivity(UserInfoActivity.Builder()
                .setAccount(activity.bean.user_id).build(activity))
    }
}
