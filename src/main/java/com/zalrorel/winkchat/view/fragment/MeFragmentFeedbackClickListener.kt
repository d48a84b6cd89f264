/*
 * Launches UserFeedbackActivity when MeFragment's feedback entry is clicked. The
 * OnPreventRepeatedClickListener base receives delay and calls onPreventClick.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserFeedbackActivity

class MeFragmentFeedbackClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // A null v only triggers uploadNullPointerException, and v plays no other part.
                v ?: uploadNullPointerException()
                // Requires a host activity, because activity!! throws when it is null. The
                // feedback screen is started from that activity.
                val context: Context = fragment.activity!!
                // No extras are put on the intent.
                context.startActivity(Intent(context , UserFeedbackActivity::class.java))


        }



}
