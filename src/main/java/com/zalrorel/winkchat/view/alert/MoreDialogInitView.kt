/*
 * Sets up the rows of a feed's more menu. Which rows show depends on whether the feed's user_id is
 * the logged-in user and on the dialog state. The follow text comes from follow_state. Report,
 * unlike and delete close the dialog before handing off; follow and cancel go to listener classes
 * given this.
 */
package com.zalrorel.winkchat.view.alert

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.view.follow.FollowUtil

/**
 * The feed's menu: one's own feed can be deleted; another's author followed or unfollowed, the feed
 * reported, and, outside the followed list, hidden as not of interest.
 */
internal class MoreDialogInitView(val moreDialog: MoreDialog, private val state: MoreDialog.State) : InitView {
    override fun initView(view: View) {
        // A null feed yields null, so the feed counts as another's unless userId is null too.
        val mine = moreDialog.feed?.user_id == UserManager.getInstance().userId
        val follow = view.findViewById<TextView>(R.id.tv_more_follow)
        val report = view.findViewById<TextView>(R.id.tv_more_report)
        val unlike = view.findViewById<TextView>(R.id.tv_more_unlike)
        val delete = view.findViewById<TextView>(R.id.tv_more_delete)
        follow.visibility = if (mine) View.GONE else View.VISIBLE
        // Report is shown exactly when follow is.
        report.visibility = follow.visibility
        // The atte state hides the not-interested row even for another's feed.
        unlike.visibility = if (mine || state == MoreDialog.State.atte) View.GONE else View.VISIBLE
        delete.visibility = if (mine) View.VISIBLE else View.GONE
        // A missing user or follow_state passes 0 to FollowUtil.isFollow.
        follow.setText(if (FollowUtil.isFollow(moreDialog.feed?.user?.follow_state ?: 0)) R.string.Chat_Unfollow else R.string.IM_Attention)
        follow.setOnClickListener(MoreDialogFollowListener(this))
        report.setOnClickListener {
            moreDialog.dismiss()
            moreDialog.listener?.onReportClick()
        }
        unlike.setOnClickListener {
            moreDialog.dismiss()
            moreDialog.unlike()
        }
        delete.setOnClickListener {
            moreDialog.dismiss()
            moreDialog.delete()
        }
        view.findViewById<View>(R.id.tv_more_cancel).setOnClickListener(MoreDialogCloseListener(this))
    }
}
