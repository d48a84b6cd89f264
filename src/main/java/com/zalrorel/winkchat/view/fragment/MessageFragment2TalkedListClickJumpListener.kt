/*
 * Opens TalkedListActivity for a click on MessageFragment2's call-records entry and logs
 * btn_call_records. The host activity comes from getActivity on clickJumpView, and the event
 * context comes from the fragment. isAddSingleTopFlag decides at construction whether each launch
 * adds FLAG_ACTIVITY_SINGLE_TOP, and interval is passed to the OnPreventRepeatedClickListener
 * base.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.msg.TalkedListActivity

class MessageFragment2TalkedListClickJumpListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val clickJumpView: View,
    private val isAddSingleTopFlag: Boolean,
    private val fragment: MessageFragment2
) : OnPreventRepeatedClickListener(interval) {
    public override fun onPreventClick(v: View?) {

        // A null view is only reported. The jump still runs.
        if (v == null) {
            uploadNullPointerException()
        }
        clickJumpView.getActivity()?.let {
            val intent = Intent(it, TalkedListActivity::class.java)
            // The event is logged only when a host activity is found and the fragment still has a
            // context. It is logged before the flag is set and the activity starts.
            fragment.context?.apply {
                actionEvent(this, "btn_call_records")
            }
            // Single-top stops a repeated tap from stacking a second copy.
            if (isAddSingleTopFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            // The activity found from clickJumpView starts the intent, and no extras are set, so
            // TalkedListActivity receives only the optional flag.
            it.startActivity(intent)
        }
    }


}
