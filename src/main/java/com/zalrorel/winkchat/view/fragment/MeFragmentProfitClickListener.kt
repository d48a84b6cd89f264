/*
 * Opens MyProfitActivity when MeFragment's profit entry is clicked, with no extras on the intent.
 * The delay argument is handed to the OnPreventRepeatedClickListener base.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MyProfitActivity

class MeFragmentProfitClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // Only a null v reaches uploadNullPointerException, and nothing else reads v.
                v ?: uploadNullPointerException()
                // Needs an attached fragment, since activity!! throws when it is null. The profit
                // screen is launched from the host activity.
                val context: Context = fragment.activity!!
                context.startActivity(Intent(context , MyProfitActivity::class.java))

        }



}
