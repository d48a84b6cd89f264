/*
 * Handles taps on the bottom-sheet menu of a user profile screen. Position 0 blocks the viewed
 * account, position 1 opens a report-reason list and sends the chosen reason, and any other
 * position unfollows the account. Blocking runs through block(), which reloads the target's user
 * info on the main thread, may ask for confirmation, sends the block request and then runs the
 * caller's listener. Both the block and unfollow paths keep activity.userInfo.follow_state and the
 * visibility of the llAttention layout in step. Positions 0 and the unfollow branch force-unwrap
 * activity.curAccount, so it must be set before the menu is shown.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.LinearLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.AttentionChangedEvent
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.alert.DialogReportList
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.follow.FollowUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class MoreDialogCallback(private val dialog: BottomListDialog,
                                  private val activity: UserInfoActivity) : BottomListDialog.Callback {

    override fun onItemClick(position: Int) {
        dialog.run {
            when(position){
                0-> {
                    // Asks for confirmation when the user is currently followed. Once the block
                    // request finishes, the listener flips the follow state: a followed user
                    // becomes state 0 and llAttention is shown, otherwise the state becomes 1 and
                    // llAttention is hidden.
                    block(activity.curAccount!!, true) {
                        // The request is asynchronous, so the activity may already be closing when
                        // this runs; returning here avoids touching its views.
                        if (activity.isFinishing) return@block
                        val llAttention = activity.findViewById<LinearLayout>(R.id.llAttention)
                        if (activity.userInfo != null && FollowUtil.isFollow(activity.userInfo!!.follow_state)) {
                            activity.userInfo?.follow_state = 0
                            llAttention.visibility = View.VISIBLE
                        } else {
                            activity.userInfo?.follow_state = 1
                            llAttention.visibility = View.GONE
                        }
                    }
                }

                1 -> {
                    DialogReportList.show(activity as Activity, object : DialogReportList.DialogReportListClickListener {
                        override fun onItemclick(reportId: Int) {
                            // Sends the chosen reason with the target kind "chat" and 0L as the
                            // last argument. Errors are routed through NetResult to the activity
                            // acting as INetObserver.
                            PostRequest.getPostRequest().rxReport(activity.curAccount, reportId, "chat", 0L)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : NetResult<Int>(activity as INetObserver) {
                                        override fun onSuccess(result: Int) {
                                        }
                                    })
                        }

                        override fun onDismiss() {

                        }

                    })
                }

                else -> {
                    val observer = activity as INetObserver
                    val dsl = INetDSL<FollowBean>()
                    // type 1 cancels the follow
                    dsl.function = iPost.follow(activity.curAccount!!, 1)
                    // Posting AttentionChangedEvent lets other subscribers refresh their follow
                    // state. A null bean is treated as state 0, so the not-followed branch runs
                    // and llAttention is shown.
                    dsl.success { bean ->
                        showToast(R.string.Chat_UnfollowSuccess)
                        val followState = bean?.follow_state ?: 0
                        RxBus2.getInstance().post(AttentionChangedEvent())
                        if (!FollowUtil.isFollow(followState)) {
                            showToast(R.string.Chat_UnfollowSuccess)
                            activity.userInfo?.follow_state = followState
                            val llAttention = activity.findViewById<LinearLayout>(R.id.llAttention)
                            llAttention.visibility = View.VISIBLE
                        }
                    }
                    private_start(dsl, observer)
                }
            }
        }
    }


    /**
     * Shows a loading indicator on the current activity, then fetches the target's profile inside
     * launchMain and dismisses the indicator once the fetch returns. Every branch ends in the same
     * block(userId) request with listener() as its callback. The branches differ only in that a
     * followed user with isShowDialog set gets a confirm dialog first.
     */
    private fun block(userId: String, isShowDialog: Boolean, listener: () -> Unit) {
        AppManager.getAppManager().currentActivity()?.let { it.showLoading() }
        launchMain {
            val userInfo = PostRequest.getPostRequest().rxGetUserInfo(userId, "").checkAndGet()
            dismissLoading()
            if (FollowUtil.isFollow(userInfo.follow_state)) {
                if (isShowDialog) {
                    // The dialog is declared before it is assigned so that the confirm click
                    // listener can refer to it and dismiss it.
                    var dialog: Dialog? = null
                    // The message is formatted with the target's name, falling back to the
                    // Chat_Other text when the name is null. Cancel has no listener, so it only
                    // closes the dialog.
                    dialog = DialogUtil.createIosDialog(AppManager.getAppManager().currentActivity(),
                            R.string.IM_SureToBlock.toText(),
                            R.string.IM_SureToBlock_Tip.toText().format(userInfo.name
                                    ?: R.string.Chat_Other.toText()),
                            R.string.Common_Cancel.toText(), null,
                            R.string.Common_Sure.toText(), View.OnClickListener {
                        dialog?.dismiss()
                        PostRequest.getPostRequest().block(userId).startRequest { listener() }
                    }, true, true, R.color.main_color, R.color.main_color)
                    dialog?.show()
                } else {
                    PostRequest.getPostRequest().block(userId).startRequest { listener() }
                }
            } else {
                PostRequest.getPostRequest().block(userId).startRequest { listener() }
            }
        }
    }
}
