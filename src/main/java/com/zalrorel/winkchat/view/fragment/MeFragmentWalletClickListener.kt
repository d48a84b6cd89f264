/*
 * Opens MyWalletActivity from MeFragment, picks its default page from the current user's gender in
 * UserManager, and logs Me_click_mywallet first. requireContext throws when the fragment is not
 * attached.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.view.user.MyWalletActivity

class MeFragmentWalletClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // A null v is passed to uploadNullPointerException, and v is not used further.
                v ?: uploadNullPointerException()
                // Maps gender to the wallet's default page. Gender 2 gives page 1; any other
                // value, or a null userInfo, gives page 0.
                val gender = if (UserManager.getInstance().userInfo?.gender == 2) {
                        1
                } else {
                        0
                }

                // When the fragment has no activity the event is skipped, but the wallet still
                // opens through requireContext.
                fragment.activity?.apply {
                        justFirebaseEvent("Me_click_mywallet")
                }
                // The fragment launches the intent that MyWalletActivity.Builder builds.
                fragment.startActivity(MyWalletActivity.Builder().setDefaultPage(gender).build(fragment.requireContext()))

        }



}
