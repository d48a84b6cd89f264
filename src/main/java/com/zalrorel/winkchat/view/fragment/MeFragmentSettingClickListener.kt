/*
 * Opens SettingActivity when MeFragment's settings entry is clicked. The
 * OnPreventRepeatedClickListener base receives delay and calls onPreventClick.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.settings.SettingActivity

class MeFragmentSettingClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // Only a null v goes to uploadNullPointerException, and v isn't otherwise read.
                v ?: uploadNullPointerException()
                // Needs an attached fragment, because activity!! throws otherwise. The settings
                // screen is started from that activity.
                val context: Context = fragment.activity!!
                // The intent carries no extras.
                context.startActivity(Intent(context , SettingActivity::class.java))

        }



}
