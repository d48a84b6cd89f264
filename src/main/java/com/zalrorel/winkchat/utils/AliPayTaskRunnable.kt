/*
 * Runs an Alipay payment for a prepared order string and handles its result status on the UI
 * thread. Three statuses pass the order to PayUtil.checkOrder with the caller's listener. Every
 * other status shows a message and clears the shared PayUtil.listener, and one of those statuses
 * also calls PayUtil.cancelPayMd.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity

import com.alipay.sdk.app.PayTask
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.showToast

class AliPayTaskRunnable(
    private val activity: Activity,
    private val orderInfo: String,
    private val listener: PostRequest.onCallbackListener
) : Runnable {
    override fun run() {
        // payV2 returns only after the payment flow ends, so it runs here in run() rather than on
        // the UI thread. A null result becomes an empty map, so the status lookup returns null and
        // lands in the else branch.
        val result = PayTask(activity).payV2(orderInfo, true) ?: mapOf()
        // The toasts and PayUtil calls below must happen on the main thread, so the whole status
        // switch is posted through the activity.
        activity.runOnUiThread {
            when (result["resultStatus"]) {
                "9000" -> {
                    showToast(R.string.Pay_Result8000)
                    PayUtil.checkOrder(payType = PayUtil.PayType.ALI_PAY, activity = activity, listener = listener)
                }
                "8000" -> {
                    showToast(R.string.Pay_Result8000)
                    PayUtil.checkOrder(payType = PayUtil.PayType.ALI_PAY, activity = activity, listener = listener)
                }
                "6004" -> {
                    showToast(R.string.Pay_Result8000)
                    PayUtil.checkOrder(payType = PayUtil.PayType.ALI_PAY, activity = activity, listener = listener)
                }
                "6002" -> {
                    showToast(R.string.Error_NetworkError)
                    // Clearing the shared PayUtil.listener drops the pending callback, and no
                    // order check is made for this status.
                    PayUtil.listener = null
                }
                "6001" -> {
                    showToast(R.string.Pay_CancelPayment)
                    PayUtil.listener = null
                    PayUtil.cancelPayMd(activity)
                }
                "5000" -> {
                    showToast(activity.getString(R.string.Pay_Result5000))
                    PayUtil.listener = null
                }
                "4000" -> {
                    showToast(activity.getString(R.string.Pay_Result4000))
                    PayUtil.listener = null
                }
                else -> {
                    showToast(activity.getString(R.string.Pay_Result4000))
                    PayUtil.listener = null
                }
            }
        }
    }
}
