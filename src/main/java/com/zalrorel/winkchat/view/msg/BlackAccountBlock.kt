/*
 * Fetches the target user's profile, then sends the block request, first asking for confirmation
 * only when the user is followed and isShowDialog is true. Each success path shows a toast and,
 * 1500 ms later, calls selfAccountBlockSomeoneCallback. Because the request and the delay finish
 * later, isAlive is checked before each of those steps.
 */
package com.zalrorel.winkchat.view.msg

import android.app.Dialog
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.follow.FollowUtil

/**
 * [userId] 拉黑用户的id
 * [isShowDialog] 已关注对方时是否先弹出确认框
 */
suspend fun P2PChatFragment.blockAccount(userId: String, isShowDialog: Boolean) {
    // The follow_state and name in this profile decide the branch and fill the dialog text.
    val bean =
        PostRequest
            .getPostRequest()
            .rxGetUserInfo(userId, "")
            .checkAndGet()
    // The loading indicator is closed once the profile arrives, before any dialog or block
    // request.
    dismissLoading()

    // The confirmation dialog is only possible when follow_state counts as followed; otherwise the
    // block is sent at once.
    if (FollowUtil.isFollow(bean.follow_state)) {
        if (isShowDialog) {
            // The dialog is declared before it is assigned so the confirm lambda can dismiss the
            // same dialog it belongs to.
            var dialog: Dialog? = null
            // The message uses the user's name, or the generic other-party string when the name is
            // null.
            dialog = DialogUtil.createIosDialog(
                AppManager.getAppManager().currentActivity(),
                toText(R.string.IM_SureToBlock),
                format(
                    toText(R.string.IM_SureToBlock_Tip),
                    bean.name ?: toText(R.string.Chat_Other)
                ),
                toText(R.string.Common_Cancel),
                null,
                toText(R.string.Common_Sure),
                {
                    dialog?.dismiss()
                    PostRequest.getPostRequest()
                        .block(userId)
                        .startRequest {
                            if (isAlive) {
                                showCustomToast(getString(R.string.Privacy_BlockSuccess))
                                // isAlive is checked again after the 1.5 s delay, since the
                                // fragment may be gone by then.
                                HandlerPool.postDelayed(1500) {
                                    if (isAlive) {
                                        selfAccountBlockSomeoneCallback()
                                    }
                                }
                            }
                        }
                },
                true,
                true,
                R.color.main_color,
                R.color.main_color
            )
            dialog?.show()
        } else {
            // With isShowDialog false, a followed user is blocked without confirmation.
            PostRequest.getPostRequest()
                .block(userId)
                .startRequest {
                    if (isAlive) {
                        showCustomToast(getString(R.string.Privacy_BlockSuccess))
                        HandlerPool.postDelayed(1500) {
                            if (isAlive) {
                                selfAccountBlockSomeoneCallback()
                            }
                        }
                    }
                }
        }
    } else {
        PostRequest.getPostRequest()
            .block(userId)
            .startRequest {
                if (isAlive) {
                    showCustomToast(getString(R.string.Privacy_BlockSuccess))
                    HandlerPool.postDelayed(1500) {
                        if (isAlive) {
                            selfAccountBlockSomeoneCallback()
                        }
                    }
                }
            }
    }

}
