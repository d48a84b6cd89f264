/*
 * Opens VIPActivity from MeFragment after Me_click_VIP is logged through justFirebaseEvent on the
 * host activity. The delay argument goes to the OnPreventRepeatedClickListener base, which calls
 * onPreventClick.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.view.user.VIPActivity

class MeFragmentVipClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // Only a null v goes to uploadNullPointerException.
                v ?: uploadNullPointerException()
                fragment.activity?.apply {
                        // No event is logged when the fragment has no activity.
                        justFirebaseEvent("Me_click_VIP")
                }
                // The event is logged before the VIP screen launches. An attached activity is
                // required here, or !! throws.
                val context: Context = fragment.activity!!
                // No extras are set, and apply hands the new intent itself to startActivity.
                Intent(context , VIPActivity::class.java).apply {
                        context.startActivity(this)
                }

        }



}
