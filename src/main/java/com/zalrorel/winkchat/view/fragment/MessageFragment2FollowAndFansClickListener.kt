/*
 * Handles a click on MessageFragment2's follow-and-fans entry. It opens FollowAndFansActivity with
 * the badge text from headView, posts AttentBean(0) on RxBus2, then logs btn_follow_fans. headView
 * must contain a TextView with id message_apply_num, or findViewById returns null and reading text
 * throws.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.model.beans.AttentBean
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.follow.FollowAndFansActivity

class MessageFragment2FollowAndFansClickListener(
    private val v: View,
    private val time: Int,
    interval: Int,
    private val fragment: MessageFragment2,
    private val headView: View
) : OnPreventRepeatedClickListener(interval) {
    public override fun onPreventClick(v: View?) {
        //跳转关注与粉丝
        if (v == null) {
            // A null v is reported, and nothing below depends on v.
            uploadNullPointerException()
        }

        // Throws when the fragment has no host activity.
        fragment.getActivity()!!.let {
            val intent = Intent(it, FollowAndFansActivity::class.java)
            // The extra carries the badge's CharSequence text, not a boolean.
            intent.putExtra(
                "isOpenFans",
                headView.findViewById<TextView>(R.id.message_apply_num).text
            )
            it.startActivity(intent)
        }
        // Posted after the activity is started, even when the badge text is empty.
        RxBus2.getInstance().post(AttentBean(0));
        // The event is skipped when the fragment has no context.
        fragment.getContext()?.apply {
            actionEvent(this, "btn_follow_fans")
        }
    }
}
