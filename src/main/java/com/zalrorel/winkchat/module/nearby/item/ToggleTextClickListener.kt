/*
 * Switches the post text between collapsed and expanded, using activity.textStatusType as the only
 * state. Expanding lifts tvContent's line limit, collapsing restores MAX_LINE_COUNT, and tvOpen's
 * label is changed to match.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.nearby.FeedTextStatusType
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class ToggleTextClickListener(view: View, time: Int, interval: Int, val activity: ActivePhotosActivity) : OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // Any status other than collapsed, expanded included, takes the collapse branch.
        if (activity.textStatusType == FeedTextStatusType.collapsed) {
            // Int.MAX_VALUE works as no line limit, so the whole text shows.
            activity.findViewById<TextView>(R.id.tvContent).setMaxLines(Int.MAX_VALUE)
            activity.findViewById<TextView>(R.id.tvOpen).setText(R.string.Dynamic_Unexpand.toText())
            activity.textStatusType = FeedTextStatusType.expanded
        } else {
            activity.findViewById<TextView>(R.id.tvContent).setMaxLines(activity.MAX_LINE_COUNT)
            activity.findViewById<TextView>(R.id.tvOpen).setText(R.string.Dynamic_Expand.toText())
            activity.textStatusType = FeedTextStatusType.collapsed
        }
        // After maxLines changes, tvContent is asked to lay out again.
        activity.findViewById<TextView>(R.id.tvContent).requestLayout()
    }
}
