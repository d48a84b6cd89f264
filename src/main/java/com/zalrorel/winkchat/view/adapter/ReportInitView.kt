/*
 * Fills in the report bottom sheet for one talked item: after preparing the match_report list, a
 * reason click dismisses and clears the adapter's stored dialog, then reports the user at
 * itemPosition.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.DialogUtil

internal class ReportInitView(
        val owner: ReportClick,
        val itemPosition: Int
) : InitView {
    override fun initView(view: View) {
        view.findViewById<RecyclerView>(R.id.match_report).let {
            DialogUtil.updateReportBottomDialog(owner.adapter.activity, it)
            (it.adapter as MatchReportAdapter).setReportItemclickListener {
                owner.adapter.alertReportDialog?.dismiss()
                owner.adapter.alertReportDialog = null
                owner.adapter.fragment.report(owner.adapter.list[itemPosition].user?.id, it, "talked", 0L)
            }

        }


    }

}
