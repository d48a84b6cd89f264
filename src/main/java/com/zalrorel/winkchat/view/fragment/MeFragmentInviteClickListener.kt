/*
 * Opens the invite award web page in HtmlActivity when MeFragment's invite entry is clicked.
 * onPreventClick builds the intent with HtmlActivity.Builder and the fragment launches it, while
 * delay goes only to the OnPreventRepeatedClickListener base.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class MeFragmentInviteClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // A null v is sent to uploadNullPointerException, and v is not used again.
                v ?: uploadNullPointerException()
                // Opens the invite award page in HtmlActivity. Its title comes from the
                // Sign_InviteTitle string resource, and the fragment starts the built intent.
                HtmlActivity
                        .Builder(
                                "https://assets.messenger.example/h5/invite/award.html"
                        )
                        .setTitle(R.string.Sign_InviteTitle.toText())
                        .build(fragment.context)
                        .run {
                                // build uses fragment.context and startActivity runs on the
                                // fragment, so the fragment is expected to be attached when this
                                // runs.
                                fragment.startActivity(this)
                        }

        }



}
