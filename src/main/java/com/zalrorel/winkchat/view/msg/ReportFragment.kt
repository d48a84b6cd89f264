/*
 * Shows the report-reason sheet, posts the chosen reason for the session's account, and toasts
 * once the report succeeds.
 */
package com.zalrorel.winkchat.view.msg

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.alert.DialogReportList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Reporting the other user of a chat: the sheet of report reasons, then the picked reason reported with the
 * chat as its scene.
 */
object ReportFragment {
    fun showDialog(activity: BaseActivity, sessionId: String) {
        DialogReportList.show(activity, object : DialogReportList.DialogReportListClickListener {
            override fun onItemclick(postion: Int) {
                // The picked index is sent as the reason. The request runs on the IO scheduler,
                // and its result comes back on the main thread to the NetResult built with the
                // activity.
                PostRequest.getPostRequest().rxReport(sessionId, postion, "chat", 0L)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Int>(activity) {
                        override fun onSuccess(result: Int) {
                            R.string.Dynamic_ReportSucces.showToast()
                        }
                    })
            }

            // Dismissing the sheet needs no action here.
            override fun onDismiss() {
            }
        })
    }
}
