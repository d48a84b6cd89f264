/*
 * Opens VIPActivity with mId as an extra, using OnPreventRepeatedClickListener with time to block
 * repeated clicks.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.VIPActivity

private class VipClickListener(private val view: View,private val time: Int, private val activity:Any,private val mId:String): OnPreventRepeatedClickListener(time){
    override fun onPreventClick(v: View?) {
        // A null view is reported, but navigation still happens; activity must really be an
        // Activity, or the cast fails.
        if (v == null) {
            uploadNullPointerException()
        }
        (activity as Activity).startActivity(Intent(activity, VIPActivity::class.java).putExtra("mId", mId))}
}
