/*
 * Handles the server's reply to a Google order request by storing the returned pre-order number on
 * PayUtil and then starting the Google payment flow with it.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity
import com.zalrorel.winkchat.model.beans.GoogleOrderBean
import com.zalrorel.winkchat.model.beans.GooglePayBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest

class GoogleInfoNetResult(
    private val observable: INetObserver,
    observer: INetObserver,
    private val payPositionId: Int,
    private val id: String,
    private val activity: Activity,
    private val listener: PostRequest.onCallbackListener,
) :
    NetResult<Any?>(observer) {
    override fun onSuccess(result: Any?) {
        // The cast throws a ClassCastException if the reply is not a GoogleOrderBean.
        result as GoogleOrderBean
        PayUtil.googleOrderNo = result.pre_order_no
        // Passes an empty string when the stored order number is null, together with a new
        // GooglePayBean.
        PayUtil.actionGooglePay(
            payPositionId, id, activity, listener, GooglePayBean(), PayUtil.googleOrderNo ?: ""
        )
    }
}
