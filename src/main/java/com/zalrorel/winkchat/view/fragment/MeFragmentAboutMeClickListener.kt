/*
 * Click handler for MeFragment that opens the about screen. delay goes to
 * OnPreventRepeatedClickListener, which decides when onPreventClick runs.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.settings.AboutMeActivity

class MeFragmentAboutMeClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // A null v goes to uploadNullPointerException; nothing below reads v.
                v ?: uploadNullPointerException()
                // activity!! throws on a detached fragment, as in the other listeners. The about
                // screen is started from the host activity.
                val context: Context = fragment.activity!!
                context.startActivity((Intent(context , AboutMeActivity::class.java)))


        }



}
