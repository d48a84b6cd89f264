/*
 * Forwards a click on MeFragment's service entry to MeFragment.jumpService. onPreventClick is
 * called by the OnPreventRepeatedClickListener base, which is given delay.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MeFragmentServiceClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // A null v is reported through uploadNullPointerException before the call is
                // forwarded.
                v ?: uploadNullPointerException()
                // All navigation for this entry lives in MeFragment.jumpService; this listener
                // only forwards the click.
                fragment.jumpService()


        }



}
