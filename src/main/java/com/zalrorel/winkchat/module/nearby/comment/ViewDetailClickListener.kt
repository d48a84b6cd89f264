/*
 * Opens DynamicDetailActivity for the feed given to the constructor, passing it under the "data"
 * extra. The delay argument goes to OnPreventRepeatedClickListener. CommentDetailActivity attaches
 * this listener only in jump mode, when a feed was passed.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ViewDetailClickListener(private val v: View, private val time: Int, delay: Int, private val activity: CommentDetailActivity, private val feed: Feed) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        var intent = Intent(activity, DynamicDetailActivity::class.java)
        intent?.putExtra("data", feed)
        activity.startActivity(intent)
    }

}
