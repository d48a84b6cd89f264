/*
 * Shows a bottom list with block and report entries for the chat's peer when the more button is
 * tapped. Block calls the fragment's postSetAttentionHttp, and report opens ReportFragment's
 * reason sheet for fragment.sessionId.
 */
package com.zalrorel.winkchat.view.msg

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.setAlertDialog
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog

class P2PChatFragmentMoreClickListener(private val v: View, private val time: Int, delay: Int, private val fragment: P2PChatFragment) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // The `!!` throws if the fragment has no context, for example after it is detached.
        BottomListDialog(fragment.context!!).apply {
            // The spread operator passes the array as varargs. Both labels come from the
            // fragment's resources, so fragment.getString throws if the fragment is not attached.
            setItemList(*arrayOf<CharSequence>(fragment.getString(R.string.Privacy_BlockUser), fragment.getString(R.string.Dynamic_Report)))
            // The callback index follows the order of setItemList: 0 is block and 1 is report.
            setCallback { i ->
                when (i) {
                    0 -> {
                        // Passing true together with sessionId selects the block action for this
                        // chat's peer.
                        fragment.postSetAttentionHttp(fragment.sessionId, true)
                        true
                    }
                    1 -> {
                        // The cast throws if the activity is null or is not a BaseActivity.
                        ReportFragment.showDialog(fragment.activity as BaseActivity, fragment.sessionId)
                        true
                    }
                    else -> {
                        // Any other index is ignored and returns true, the same as the handled
                        // items.
                        true
                    }
                }
            }
            // show() runs inside apply, so setAlertDialog is applied to a dialog that is already
            // showing.
            show()
        }.setAlertDialog()
    }

}
