/*
 * Blocks a user from the room's user card: it loads the target's profile first, then sends the
 * block request, either at once or after a confirmation dialog. Confirmation is asked only when
 * the profile's follow state counts as following and the caller passes isShowDialog true. In every
 * other case the block request goes out without a prompt. The bottom list dialog passed in is
 * dismissed only inside the block request's success callback.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.app.Dialog
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.follow.FollowUtil

suspend fun blockUser(userId: String, isShowDialog: Boolean, dialog: BottomListDialog){
    // The loading indicator is dismissed as soon as the profile has been read, before any branch
    // runs.
    val userInfo = PostRequest.getPostRequest().rxGetUserInfo(userId,"").checkAndGet().apply {
        dismissLoading()
    }
    if (FollowUtil.isFollow(userInfo.follow_state)) {
        if(isShowDialog){
            // Declared before createIosDialog so that the confirm lambda can capture it. By the
            // time the confirm button is pressed, the variable holds the created dialog, so the
            // dismiss call reaches it.
            var dialogIos: Dialog? = null
            val s1 = format(
                toText(R.string.IM_SureToBlock_Tip),
                userInfo.name?:toText(R.string.Chat_Other)
            )
           dialogIos = DialogUtil.createIosDialog(
                AppManager.getAppManager().currentActivity(),
                toText(R.string.IM_SureToBlock),
                s1,
                toText(R.string.Common_Cancel),
                null,
                toText(R.string.Common_Sure),
                {
                    dialogIos?.dismiss()
                    startRequest(PostRequest.getPostRequest().block(userId)){
                        dialog.dismiss()
                        dialog.dismiss()
                    }
                }, true, true, R.color.main_color, R.color.main_color
            )
            dialogIos?.show()
        }else{
            startRequest(PostRequest.getPostRequest().block(userId)){
                dialog.dismiss()
                dialog.dismiss()
            }
        }
    }else{
        startRequest(PostRequest.getPostRequest().block(userId)){
            dialog.dismiss()
            dialog.dismiss()
        }
    }


}
