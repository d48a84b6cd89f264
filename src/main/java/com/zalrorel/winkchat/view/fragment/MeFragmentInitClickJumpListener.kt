/*
 * Opens MyPackageActivity when a Me screen item is clicked, with repeated clicks filtered by the
 * OnPreventRepeatedClickListener base using preventTime. The activity used to start the jump is
 * taken from clickJumpView, not from the clicked view. FLAG_ACTIVITY_SINGLE_TOP is added only when
 * isAddSingleTopFlag is set.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.MyPackageActivity

class MeFragmentInitClickJumpListener(
    v: View,
    time: Int,
    preventTime: Int,
    private val clickJumpView: View,
    private val isAddSingleTopFlag: Boolean
) : OnPreventRepeatedClickListener(preventTime) {

    override fun onPreventClick(v: View?) {
        // A null click argument is passed to uploadNullPointerException; nothing after this line
        // reads v.
        v ?: uploadNullPointerException()
        val activity = clickJumpView.getActivity() as Context
        val intent = Intent(activity, MyPackageActivity::class.java).apply {

            // The qualified this reaches the listener's property, because inside apply the
            // receiver is the Intent.
            if (this@MeFragmentInitClickJumpListener.isAddSingleTopFlag) {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        }
        activity.startActivity(intent)
    }
}
