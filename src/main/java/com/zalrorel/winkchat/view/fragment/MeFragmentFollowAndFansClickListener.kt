/*
 * Opens FollowAndFansActivity from MeFragment on click, with delay passed to the
 * OnPreventRepeatedClickListener base. The message-page listener for the same screen differs,
 * because it also puts an isOpenFans extra and posts on RxBus2.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowAndFansActivity

class MeFragmentFollowAndFansClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // Only a null v reaches uploadNullPointerException, and v isn't read elsewhere.
                v ?: uploadNullPointerException()
                // activity!! throws on a detached fragment. The follow and fans screen is launched
                // from the host activity with no extras.
                val context: Context = fragment.activity!!
                context.startActivity(
                        Intent(
                                context ,
                                FollowAndFansActivity::class.java
                        )
                )
        }
}
