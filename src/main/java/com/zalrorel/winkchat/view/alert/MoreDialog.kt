/*
 * Builds a bottom-sheet menu for one feed item and runs two of its actions: unliking the feed, and
 * deleting it after a confirmation dialog. MoreDialogInitView wires the layout's views and
 * receives this instance and the state. The unlike result reaches the caller through
 * MoreListener.onUnLike, together with the item's position posi.
 */
package com.zalrorel.winkchat.view.alert

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * State is not kept as a property; it is only handed to MoreDialogInitView while the dialog is
 * built.
 */
class MoreDialog(var context: BaseActivity, var feed: Feed?, var posi: Int, state: State, var listener: MoreListener?) {

    var dialog: AlertDialog? = null
    var confirmDialog: Dialog? = null

    enum class State{
        near,atte,other
    }

    init {
        // The dialog is built once in init, so show and dismiss reuse it; both do nothing if the
        // build returned null.
        dialog = DialogUtil.showBottomDialog(context, R.layout.dialog_nearby_more, MoreDialogInitView(this, state))
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }


    internal fun unlike() {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the toast and listener callback run on the UI thread. A null feed sends id 0.
        PostRequest.getPostRequest().unLike(feed?.id ?: 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(context) {
                    override fun onSuccess(result: Boolean) {
                        showToast(R.string.App_OperateSuccessReduceThisKindContentTip)
                        // With no listener set, only the toast is shown.
                        listener?.onUnLike(posi)
                    }
                })
    }

    private fun judgeLogin(): Boolean {
        return UserManager.getInstance().judgeLoginAndShowDialog(context).first == UserManager.LoginState.LOGINED
    }

    internal fun delete() {
        var title = ""
        var content: String? = null
        // Only feeds of type 1 get a title and a message; any other type opens the confirm dialog
        // with an empty title and a null message.
        if (feed?.type == 1) {
            title = context.getString(R.string.Dynamic_DeleteDynamicSubTitle)
            content = context.getString(R.string.Dynamic_DeleteDynamicTitle)
        }
        // The dialog is held in a field so the button listeners created below can dismiss the
        // dialog they belong to.
        confirmDialog = DialogUtil.createIosDialog(context, content, title,
                context.getString(R.string.Common_Cancel), View.OnClickListener {
            confirmDialog?.dismiss()
        }, context.getString(R.string.Common_Sure), View.OnClickListener {
            // Confirm dismisses first and then sends the delete; MoreDialogDeleteObserver, given
            // this instance and the activity, handles the response.
            confirmDialog?.dismiss()
            PostRequest.getPostRequest().feedDelete(feed?.id)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MoreDialogDeleteObserver(this, context))
        }, true, true, R.color.color_grey_999999, R.color.color_grey_999999)

        confirmDialog?.show()
    }


    interface MoreListener{
        fun onReportClick()
        fun onUnLike(position: Int?)
        fun onDelete(position: Int?)
    }

}
