/*
 * Opens the faq web page in HtmlActivity when its MeFragment entry is clicked.
 * HtmlActivity.Builder is given a URL and a title, and delay goes to the
 * OnPreventRepeatedClickListener base.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.web.HtmlActivity

class MeFragmentFaqClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // Only a null v is passed to uploadNullPointerException, and v is not read
                // otherwise.
                v ?: uploadNullPointerException()
                // Opens the faq web page in HtmlActivity. The title here is a literal string,
                // while the invite listener reads its title from resources.
                HtmlActivity
                        .Builder(
                                "https://assets.messenger.example/h5/faq.html"
                        )
                        .setTitle("常见问题")
                        .build(fragment.context)
                        .run {
                                // The builder gets fragment.context and the fragment itself starts
                                // the intent, so the fragment is expected to be attached when the
                                // click arrives.
                                fragment.startActivity(this)
                        }


        }



}
