/*
 * Dismiss handler for a payment selection dialog: when no PostRequest callback was supplied,
 * closing the dialog reports a failed payment through PayUtil.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.DialogInterface
import com.zalrorel.winkchat.model.http.retrofit.PostRequest

class PaySelectDismissListener(private val listener: PostRequest.onCallbackListener?, private val activity: Activity):
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        if (null == listener) {
            PayUtil.mdPayFailedEvent(activity)
        }

    }

}
