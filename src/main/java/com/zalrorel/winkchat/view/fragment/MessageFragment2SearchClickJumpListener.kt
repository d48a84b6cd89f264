/*
 * Opens SearchListActivity for a click on MessageFragment2's search entry and logs two analytics
 * events first. The launching activity comes from getActivity on clickJumpView, while the events
 * use the fragment's context, so these two lookups are separate. isAddSingleTopFlag decides at
 * construction whether FLAG_ACTIVITY_SINGLE_TOP is added, and interval goes to the
 * OnPreventRepeatedClickListener base.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.msg.SearchListActivity

class MessageFragment2SearchClickJumpListener(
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

        // When clickJumpView has no host activity, nothing is logged or opened.
        clickJumpView.getActivity()?.let {
            val intent = Intent(it, SearchListActivity::class.java)
            // Each click logs two events: click_search_user with a page attribute built by minus,
            // then btn_search. Both are skipped while the fragment has no context.
            fragment.context?.apply { actionEvent(this, "click_search_user",minus("点击对象所在页面", "消息页面")) }
            fragment.context?.apply { actionEvent(this, "btn_search") }
            // Single-top stops a repeated tap from stacking a second SearchListActivity.
            if (isAddSingleTopFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            // Both events are sent before this call, so they are recorded whatever startActivity
            // then does.
            it.startActivity(intent)

        }

    }


}
