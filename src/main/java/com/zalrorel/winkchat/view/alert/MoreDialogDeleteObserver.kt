/*
 * Handles the delete request's success: a toast, then MoreDialog's listener gets the feed's
 * position posi. Without a listener only the toast shows, and nothing here reacts to failure.
 */
package com.zalrorel.winkchat.view.alert

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity

/**
 * A deleted feed leaves the list that showed it.
 */
internal class MoreDialogDeleteObserver(private val moreDialog: MoreDialog, activity: BaseActivity) : NetResult<Boolean>(activity) {
    override fun onSuccess(result: Boolean) {
        showToast(R.string.Dynamic_DeleteSuc)
        moreDialog.listener?.onDelete(moreDialog.posi)
    }
}
