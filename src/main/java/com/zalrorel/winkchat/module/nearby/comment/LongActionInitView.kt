/*
 * Wires the four buttons of the long-press sheet and hands each click listener this object, which
 * carries the activity and the comment they act on. Whether the comment is one's own is decided
 * once, when initView runs.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Comment
import com.zalrorel.winkchat.utils.extend.setShow

/**
 * The sheet of a long-pressed comment: copy its text, delete it (one's own) or report it
 * (another's), or close.
 */
class LongActionInitView(val activity: CommentDetailActivity, val comment: Comment) : InitView {
    override fun initView(view: View) {
        // Delete and report follow this one value with opposite visibility, so exactly one of them
        // is visible.
        val mine = UserManager.getInstance().isMe(comment.user_id)
        view.findViewById<View>(R.id.tv_copy).setOnClickListener(CopyClickListener(this))
        view.findViewById<View>(R.id.tv_delete).run {
            setShow(mine)
            // Inside run, this is the button, so the sheet object has to be named with
            // this@LongActionInitView.
            setOnClickListener(DeleteClickListener(this@LongActionInitView))
        }
        view.findViewById<View>(R.id.tv_report).run {
            setShow(!mine)
            setOnClickListener(ReportClickListener(this@LongActionInitView))
        }
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(DismissDialogClickListener(this))
    }
}
