package com.zalrorel.winkchat.view.user

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.model.http.startRequest
import kotlin.jvm.internal.Ref

class UserInfoActivityMoreDialogClickListener(
    private val dialog: Ref.ObjectRef<Dialog>,
    private val blockRequest: UserInfoActivityBlockRequest
) : View.OnClickListener {

    /**
     * Dismisses the dialog first if it exists, then blocks blockRequest.userId and calls blockRequest.listener
     * from the request callback.
     */
    override fun onClick(v: View?) {
        dialog.element?.dismiss()
        PostRequest.getPostRequest()
            .block(blockRequest.userId)
            .startRequest {
                blockRequest.listener.invoke()
            }
    }

}
