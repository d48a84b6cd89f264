/*
 * Opens UserInfoEditActivityNew when the edit-info entry of MeFragment is clicked. The
 * OnPreventRepeatedClickListener base receives delay and calls onPreventClick, which needs the
 * fragment to be attached to a host activity.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserInfoEditActivityNew

class MeFragmentEditInfoClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // Only a null v goes to uploadNullPointerException, and v is not read anywhere
                // else.
                v ?: uploadNullPointerException()
                // Requires an attached fragment, because activity!! throws when it is null.
                val context: Context = fragment.activity!!
                // The edit screen is started from the host activity, not from the fragment.
                Intent(context , UserInfoEditActivityNew::class.java).apply {
                        context.startActivity(this)
                }

        }



}
