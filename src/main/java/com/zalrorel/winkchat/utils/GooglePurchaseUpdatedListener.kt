/*
 * Receives Google Play purchase results for one pre-order and routes them by response code. On OK
 * with a purchase list, each purchase does three things: it copies its token and order details
 * into PayUtil's shared fields, registers a deferred consume action as
 * PayUtil.googleSussessListener, and calls PayUtil.checkOrder. The purchase is consumed only when
 * something invokes that lambda. A user cancel also calls PayUtil.cancelPayMd. Both cancel and
 * every other failure hide loading and ask the server to cancel the pre-order.
 */
package com.zalrorel.winkchat.utils

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GooglePayBean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

class GooglePurchaseUpdatedListener(
    private val mBillingClient: Ref.ObjectRef<BillingClient>,
    private val id: String,
    private val googlePayBean: GooglePayBean,
    private val payPositionId: Int,
    private val activity: Activity,
    private val listener: PostRequest.onCallbackListener,
    private val orderNo: String
) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        LogUtil.e("lllttt", "PayUtil.actionGooglePay 462 : $list")
        // An OK code with a null list does not match this branch or the cancel branch, so it falls
        // to the final else branch and is handled as a failure.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            // Each iteration overwrites the shared PayUtil fields and googleSussessListener before
            // its own checkOrder call. After the loop, they therefore hold the last purchase's
            // values.
            for (purchase in list) {
                LogUtil.e("lllttt", "PayUtil.actionGooglePay 460 : 支付成功$purchase")
                // The lambda captures this purchase's token and consumes it through the same
                // client holder. Nothing is consumed until PayUtil invokes googleSussessListener.
                PayUtil.googleSussessListener = {
                    mBillingClient.element.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(),
                        ConsumeResponseListener { result, s ->
                            LogUtil.e(
                                "lllttt", "PayUtil.actionGooglePay 471 : $result,,,,,$s"
                            )
                        })
                }
                PayUtil.id = id
                // A null purchase token or access_token is stored as an empty string rather than
                // null.
                PayUtil.purchaseToken = purchase.purchaseToken ?: ""
                PayUtil.access_token = googlePayBean.access_token ?: ""
                PayUtil.payPositionId = payPositionId
                PayUtil.checkOrder(payType = PayUtil.PayType.GOOGLE_PAY, activity = activity, listener = listener)
            }
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            showToast(R.string.Pay_CancelPayment)
            // Only the user-cancel path calls cancelPayMd. The generic failure branch below skips
            // it but still cancels the pre-order on the server.
            PayUtil.cancelPayMd(activity = activity)
            dismissLoading()
            // The cancel request runs on the io scheduler and delivers on the main thread. Its
            // result is not used, since onSuccess is empty and the observer is NoNetObserver.
            iPost.preOrderCancelWithGoogle(orderNo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Any>(INetObserver.NoNetObserver.getInstance()) {
                    override fun onSuccess(result: Any?) {

                    }
                })
        } else {
            showToast(R.string.Pay_Result4000)
            dismissLoading()
            iPost.preOrderCancelWithGoogle(orderNo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Any>(INetObserver.NoNetObserver.getInstance()) {
                    override fun onSuccess(result: Any?) {

                    }
                })
        }
    }
}
