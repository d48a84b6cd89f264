/*
 * Click listener, built on OnPreventRepeatedClickListener with the given interval, that opens
 * UserInfoActivity for a chat record's contact.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.zalrorel.winkchat.view.user.UserInfoActivity

/**
 * The avatar of a new-follower row opens that user's profile.
 */
internal class SetDataClickListener(private val viewFind: ViewFind, private val record: ChatRecord, interval: Int) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        // The context comes from the ViewFind at click time, and the profile is chosen by
        // record.contactId.
        val context = viewFind.getContext()
        context.startActivity(UserInfoActivity.Builder().setAccount(record.contactId).build(context))
    }
}
