/*
 * Closes the long-press menu and opens the report screen for the comment. It passes the author's
 * account, the scene "comment" and the comment id, which must be non-null or the !! throws.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.view.View
import com.zalrorel.winkchat.view.report.ReportActivity

/**
 * 举报
 */
internal class ReportClickListener(private val initView: LongActionInitView) : View.OnClickListener {
    override fun onClick(v: View) {
        initView.activity.dialog?.dismiss()
        initView.activity.dialog = null
        initView.activity.startActivity(ReportActivity.Builder()
                .setAccount(initView.comment.user_id)
                .setScene("comment")
                .setSceneId(initView.comment.id!!)
                .build(initView.activity))
    }
}
