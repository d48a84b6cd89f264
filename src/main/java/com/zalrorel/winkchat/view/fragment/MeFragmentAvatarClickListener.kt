/*
 * Avatar tap handler for MeFragment. delay goes to OnPreventRepeatedClickListener, and
 * onPreventClick launches the profile screen.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.UserInfoActivity

class MeFragmentAvatarClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        /**
         * Opens the signed-in user's profile screen and passes the current user id under
         * "account_key".
         */
        override fun onPreventClick(v: View?) {
                // A null v goes to uploadNullPointerException; nothing below reads v.
                v ?: uploadNullPointerException()
                // Does nothing when the user id is null or empty, so the profile screen never
                // opens without an id.
                UserManager.getInstance().userId.takeIf { !it.isNullOrEmpty() }?.let {
                        // Started through the fragment, with fragment.context as the Intent's
                        // context.
                        fragment.startActivity(
                                Intent(
                                        fragment.context ,
                                        UserInfoActivity::class.java
                                ).apply {
                                        // The id is read again from UserManager here instead of
                                        // reusing the value that was checked above.
                                        putExtra(
                                                "account_key" ,
                                                UserManager.getInstance().userId
                                        )
                                })
                }

        }



}
