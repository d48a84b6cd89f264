/*
 * A MessageFragment2 click handler that finds its host activity from clickJumpView rather than
 * from a fragment. isAddSingleTopFlag, fixed at construction, decides whether each launch gets
 * FLAG_ACTIVITY_SINGLE_TOP. interval is passed to the OnPreventRepeatedClickListener base.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.msg.item.CommentActivity

class MessageFragment2CommentClickJumpListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val clickJumpView: View,
    private val isAddSingleTopFlag: Boolean
) : OnPreventRepeatedClickListener(interval) {
    /**
     * Opens CommentActivity from the activity that hosts clickJumpView. Nothing happens when no
     * activity is found.
     */
    public override fun onPreventClick(v: View?) {


        // A null view is only reported. The jump still runs.
        if (v == null) {
            uploadNullPointerException()
        }
        clickJumpView.getActivity()?.let {
            val intent = Intent(it, CommentActivity::class.java)
            // Single-top stops a repeated tap from stacking a second CommentActivity on top of
            // itself.
            if (isAddSingleTopFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            // The activity found from clickJumpView starts the intent, and no extras are set, so
            // CommentActivity receives only the optional flag.
            it.startActivity(intent)
        }
    }


}
