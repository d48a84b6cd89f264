/*
 * Tap handler for MeFragment that opens CertificationActivity from the host activity. delay goes
 * to OnPreventRepeatedClickListener.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.CertificationActivity

class MeFragmentCertificationClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {

        override fun onPreventClick(v: View?) {
                // A null v goes to uploadNullPointerException; nothing below reads v.
                v ?: uploadNullPointerException()

                // activity!! throws if the fragment is detached, so this listener assumes it runs
                // only while a host activity exists.
                val context: Context = fragment.activity!!
                context.startActivity(Intent(context , CertificationActivity::class.java))
        }



}
