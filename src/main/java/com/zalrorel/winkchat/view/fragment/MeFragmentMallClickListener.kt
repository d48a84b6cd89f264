/*
 * Opens MallActivity from MeFragment's mall entry. The OnPreventRepeatedClickListener base
 * receives delay and dispatches to onPreventClick.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MallActivity

class MeFragmentMallClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // Only a null v is passed to uploadNullPointerException.
                v ?: uploadNullPointerException()
                // The host activity is the intent's context, and the fragment starts the mall
                // screen, so the fragment must be attached.
                fragment.startActivity(Intent(fragment.activity , MallActivity::class.java))

        }



}
